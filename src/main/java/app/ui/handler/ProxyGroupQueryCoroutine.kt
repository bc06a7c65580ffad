/*
 * Logs the tunnel state and providers, then the proxies of the first proxy group sorted by
 * activity.uiStore.proxySort. It does nothing when clashManager is null.
 */
package app.ui.handler

import com.pelvarel.vpn.common.log.Log
import com.google.gson.Gson
import com.galdalio.clash.act.MainActivity

class ProxyGroupQueryCoroutine(private val activity: MainActivity) {

    suspend operator fun invoke() {
        val clashManager = activity.clashManager ?: return
        val tunnelState = clashManager.queryTunnelState()
        val list = clashManager.queryProviders()
        val providersJson = Gson().toJson(list)
        Log.d("query_mode 333 state==>${tunnelState}, providers==>{${providersJson}}")

        val names = clashManager.queryProxyGroupNames(false)
        // If there are no group names, or the first group query returns null, no proxy list is
        // logged.
        if (names.isNotEmpty()) {
            val proxyGroup = clashManager.queryProxyGroup(names[0], activity.uiStore.proxySort)
            if (proxyGroup != null) {
                Log.d("list==>" + Gson().toJson(proxyGroup.proxies))
            }
        }
    }
}
