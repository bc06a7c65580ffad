/*
 * Switches the running Clash session to global mode, then selects the given proxy in the GLOBAL
 * group. It returns early when there is no clash binder.
 */
package app.home

import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.core.model.TunnelState
import com.galdalio.clash.act.UIMainActivity
import kotlinx.coroutines.delay

suspend fun setGlobalMode(proxy: String) {
    val clashBinder = UIMainActivity.clashBinder ?: return

    val sessionSlot = Clash.OverrideSlot.Session
    val configSession = clashBinder.queryOverride(sessionSlot)
    configSession.mode = TunnelState.Mode.Global

    clashBinder.patchOverride(sessionSlot, configSession)

    delay(3000) // 避免选择前，global组在解析途中

    // global 组可能尚未创建完成，循环判断
    var index = 0

    // There are at most four checks, one second apart; after them the selector is patched even if
    // GLOBAL never came first.
    while (index <= 3) {
        val groups = clashBinder.queryProxyGroupNames(false)
        if (groups.isNotEmpty() && groups[0] == "GLOBAL") {
            Log.d("repeat end")
            break
        }

        Log.d("repeat agent")
        index += 1
        delay(1000)
    }

    // 选中指定节点
    clashBinder.patchSelector("GLOBAL", proxy)
}
