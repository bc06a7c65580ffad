/*
 * Forwards the parameter map to the API's change-password request and returns its result.
 */
package app.ui.handler

import com.galdalio.clash.net.http.HttpApi

suspend fun changePwdRequester(
    api: HttpApi,
    params: Map<String, Any?>,
): Any? {
    return api.changePwd(params)
}
