/*
 * Logs the active profile name, then the tunnel state and providers, skipping each half whose
 * manager is null.
 */
package app.ui.handler

import android.util.Log
import com.galdalio.clash.act.MainActivity
import com.pelvarel.vpn.common.log.Log as AppLog

suspend fun queryProfilesCoroutine(activity: MainActivity) {
    Log.d(activity.tag, "fetch: 2")
    activity.profileManager?.let {
        it.queryAll()
        val activeProfile = it.queryActive()
        // If no profile is active, this logs actname==>null.
        AppLog.d("actname==>${activeProfile?.name}")
    }
    activity.clashManager?.let {
        val clashState = it.queryTunnelState()
        val providers = it.queryProviders()
        AppLog.d("state==>$clashState, providers==>{$providers}")
    }
}
