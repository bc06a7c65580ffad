/*
 * Over four one-second ticks, logs and decrements the activity's loadingTimeoutNum, and dismisses
 * the pay-result loading dialog on the tick that reads zero.
 */
package app.ui.handler

import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.act.NewMainActivity
import kotlinx.coroutines.delay

suspend fun loadingTimeoutCounter(
    activity: NewMainActivity,
) {
    for (index in 0 until 4) {
        Log.d("loadingTimeoutNum==>" + activity.loadingTimeoutNum)
        // Example: starting at 2, the third tick reads 0 and dismisses; starting above 3 or below
        // 0, nothing is dismissed.
        if (activity.loadingTimeoutNum == 0) {
            activity.getPayResultLoading()?.dismiss()
        }
        activity.loadingTimeoutNum--
        delay(1000L)
    }
}
