/*
 * Suspend lambda that sends the stored params and request body to appUpStatus on each invocation
 * and returns the result unchanged.
 */
package app.actions

import com.galdalio.clash.net.http.HttpApi
import okhttp3.RequestBody

class AppUpStatusLambda(
    private val api: HttpApi,
    private val params: Map<String, Any?>,
    private val body: RequestBody,
) : suspend () -> Any? {
    override suspend operator fun invoke() = api.appUpStatus(params, body)
}
