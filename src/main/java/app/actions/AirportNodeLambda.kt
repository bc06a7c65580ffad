/*
 * Packs the stored params into a suspend lambda that returns whatever getAirportNode yields when
 * invoked.
 */
package app.actions

import com.galdalio.clash.net.http.HttpApi

class AirportNodeLambda(
    private val api: HttpApi,
    private val params: Map<String, Any?>,
) : suspend () -> Any? {
    override suspend operator fun invoke() = api.getAirportNode(params)
}
