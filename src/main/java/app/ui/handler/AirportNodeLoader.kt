/*
 * Forwards the parameter map to the API's airport-node request and returns its result.
 */
package app.ui.handler

import com.galdalio.clash.net.http.HttpApi

suspend fun airportNodeLoader(
    api: HttpApi,
    params: Map<String, Any?>,
): Any? {
    return api.getAirportNode(params)
}
