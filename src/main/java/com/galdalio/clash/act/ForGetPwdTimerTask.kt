package com.galdalio.clash.act

import app.ui.handler.SmsTimerTickRunnable
import java.util.TimerTask

/**
 * Once a second: shows the seconds left on the send button (counting down from the activity's
 * countdown); at 0 the timer stops and the button can send again.
 */
class ForGetPwdTimerTask(private val activity: ForGetPwdActivity) : TimerTask() {
    override fun run() {
        if (activity.countdown > 0) {
            activity.sms_timer_num = activity.countdown--
            activity.runOnUiThread(SmsTimerTickRunnable(activity, 0))
        } else {
            cancel()
            activity.timer?.cancel()
            activity.runOnUiThread(SmsTimerTickRunnable(activity, 1))
        }
    }
}
