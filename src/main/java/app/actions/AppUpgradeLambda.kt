/*
 * Suspend lambda that passes the stored params to appUpgrade and returns that call's result.
 */
package app.actions

import com.galdalio.clash.net.http.HttpApi

class AppUpgradeLambda(
    private val api: HttpApi,
    private val params: Map<String, Any?>,
) : suspend () -> Any? {
    override suspend operator fun invoke() = api.appUpgrade(params)
}
