/*
 * Passes params straight to api.getActivity and returns its untyped result.
 */
package app.ui.handler

import com.galdalio.clash.net.http.HttpApi
import java.util.HashMap

suspend fun activityFetchCoroutine(api: HttpApi, params: HashMap<String, Any>): Any? {
    return api.getActivity(params)
}
