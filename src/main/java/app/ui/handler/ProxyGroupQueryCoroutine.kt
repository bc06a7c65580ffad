package app.ui.handler

import com.pelvarel.vpn.common.log.Log
import com.google.gson.Gson
import com.galdalio.clash.act.MainActivity

class ProxyGroupQueryCoroutine(private val activity: MainActivity) {

    suspend operator fun invoke() {
        // Does nothing when clashManager is null.
        val cm = activity.clashManager ?: return
        val tunnelState = cm.queryTunnelState()
        val list = cm.queryProviders()
        val prettyJsonStr = Gson().toJson(list)
        Log.d("query_mode 333 state==>${tunnelState}, providers==>{${prettyJsonStr}}")

        val names = cm.queryProxyGroupNames(false)
        // Only the first group name is queried, sorted by proxySort, and the result is only
        // logged.
        if (names.isNotEmpty()) {
            val pg = cm.queryProxyGroup(names[0], activity.uiStore.proxySort)
            if (pg != null) {
                Log.d("list==>" + Gson().toJson(pg.proxies))
            }
        }
    }
}
