/*
 * Deletes every stored profile and then re-imports the shared subscription URL after a one-second
 * pause, starting the fragment's timer just before the import.
 */
package app.setting

import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.fragment.setting.SettingFragment
import com.galdalio.clash.util.mergeStr
import kotlinx.coroutines.delay

suspend fun refreshSubscription(settingFragment: SettingFragment) {
    // Without a bound profile binder, or without a subscription to fetch, nothing is deleted.
    val profileManager = UIMainActivity.profileBinder ?: return
    if (UIMainActivity.subUrl.isNullOrEmpty()) return
    profileManager.queryAll().forEach { profile ->
        Log.d("setting profile delete ==>".mergeStr(profile.name))
        profileManager.delete(profile.uuid)
    }
    delay(1000)
    // The URL is read again after the delay because the shared value may have changed meanwhile;
    // the import runs only if it is still non-empty.
    val subUrl = UIMainActivity.subUrl
    if (subUrl != null && subUrl.isNotEmpty()) {
        settingFragment.startTimer()
        settingFragment.setSub2(UIMainActivity.subUrl!!, profileManager)
    }
}
