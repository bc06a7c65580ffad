/*
 * Logs the current tunnel state and providers, then sets the Clash session override to rule mode
 * by reading it, changing its mode and patching it back. It does nothing when clashManager is
 * null.
 */
package app.ui.handler

import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.core.model.TunnelState
import com.google.gson.Gson
import com.galdalio.clash.act.MainActivity

suspend fun setRuleMode(activity: MainActivity) {
    val clashManager = activity.clashManager
    if (clashManager != null) {

        val state = clashManager.queryTunnelState()

        val providers = clashManager.queryProviders()

        // The providers are serialized with Gson only for this debug log and are not used
        // otherwise.
        val providersJson = Gson().toJson(providers)

        Log.d("state==>$state, providers==>{$providersJson}")

        val sessionConfig = clashManager.queryOverride(Clash.OverrideSlot.Session)
        sessionConfig.mode = TunnelState.Mode.Rule
        clashManager.patchOverride(Clash.OverrideSlot.Session, sessionConfig)

    }
}
