/*
 * Switches the Clash session override to global mode, waits 500 ms, then calls patchSelector with
 * "GLOBAL" and "日本|中转". Nothing happens when clashManager is null.
 */
package app.ui.handler

import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.core.model.TunnelState
import com.galdalio.clash.act.MainActivity
import kotlinx.coroutines.delay

suspend fun setGlobalMode(activity: MainActivity) {
    val clashManager = activity.clashManager
    if (clashManager != null) {
        // The override is read, changed only in its mode and written back, so its other fields
        // keep their queried values.
        val config = clashManager.queryOverride(Clash.OverrideSlot.Session)
        config.mode = TunnelState.Mode.Global
        clashManager.patchOverride(Clash.OverrideSlot.Session, config)
        delay(500)
        clashManager.patchSelector("GLOBAL", "日本|中转")
    }
}
