/*
 * Updates the send-code button for the SMS countdown. caseIndex 0 shows the resend label plus the
 * count and disables the button, and any other value restores the send label and re-enables it.
 */
package app.ui.handler

import com.galdalio.clash.R
import com.galdalio.clash.act.ForGetPwdActivity

/**
 * 找回密码页 - 短信倒计时 Runnable
 * 更新发送验证码按钮的文字和可用状态。
 *
 * @param activity 找回密码 Activity
 * @param caseIndex 0 = 倒计时中，其他 = 计时结束
 */
class SmsTimerTickRunnable(
    private val activity: ForGetPwdActivity,
    private val caseIndex: Int,
) : Runnable {

    override fun run() {
        when (caseIndex) {
            0 -> {
                // sms_timer_num is read when run executes, so a count of 42 at that moment shows
                // the resend label followed by 42.
                activity.send_sms_tv.setText(
                    activity.getResources().getString(R.string.Resend) + activity.sms_timer_num
                )
                activity.send_sms_tv.setEnabled(false)
            }
            else -> {
                activity.send_sms_tv.setText(
                    activity.getResources().getString(R.string.send_sms_code)
                )
                activity.send_sms_tv.setEnabled(true)
            }
        }
    }
}
