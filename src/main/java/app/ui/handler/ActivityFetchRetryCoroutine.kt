/*
 * Makes one api.getActivity call with params and returns its result unchanged.
 */
package app.ui.handler

import com.galdalio.clash.net.http.HttpApi
import java.util.HashMap

suspend fun activityFetchRetryCoroutine(api: HttpApi, params: HashMap<String, Any>): Any? {
    return api.getActivity(params)
}
