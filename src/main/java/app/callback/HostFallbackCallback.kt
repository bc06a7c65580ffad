package app.callback

import app.setting.showDomainChoice
import com.galdalio.clash.fragment.setting.SettingFragment

/**
 * The outcome of the settings screen's host look-up (SplashHelper.getHostWithFallback): the host
 * choice dialog opens on the UI thread, listing the hosts kept (fresh ones when the look-up
 * succeeded, the last ones kept when it failed). [kind] names the caller in the log.
 */
class HostFallbackCallback(
    private val fragment: SettingFragment,
    private val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(fetched: Boolean) {
        com.pelvarel.vpn.common.log.Log.d("host look-up($kind) fetched==>$fetched")
        val activity = fragment.activity ?: return
        activity.runOnUiThread { showDomainChoice(true, fragment) }
    }
}
