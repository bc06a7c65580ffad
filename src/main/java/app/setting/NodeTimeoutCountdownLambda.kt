package app.setting

import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.fragment.setting.SettingFragment
import kotlinx.coroutines.delay

suspend fun countdownNodeTimeout(settingFragment: SettingFragment) {
    // Five ticks, each lowering the count by one. A count starting at 3 reaches zero on the third
    // tick, which reports the timeout once and ends the countdown.
    for (i in 0 until 5) {
        settingFragment.countdown = settingFragment.countdown - 1
        Log.d("GetNodeTimeOutNum==>" + settingFragment.countdown)
        delay(1000)
        if (settingFragment.countdown <= 0) {
            settingFragment.errInit()
            return
        }
    }
}
