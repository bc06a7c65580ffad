/*
 * Handles the two buttons of the forgot-password screen, picked by the integer given at
 * construction. Mode 0 checks the account, SMS code and both password fields, and calls
 * phChangeForget only when every check passes. Any other mode requests an SMS code and starts a
 * timer that drives the activity's 60-second countdown through ForGetPwdTimerTask.
 */
package app.ui.handler

import com.galdalio.clash.util.CommonUtils
import android.view.View
import com.galdalio.clash.R
import com.galdalio.clash.act.ForGetPwdActivity
import com.galdalio.clash.act.ForGetPwdTimerTask
import com.galdalio.clash.view.RxToast
import java.util.Timer

/**
 * 忘记密码点击处理：0=确定变更密码, 其他=发送短信
 */
class ForgetPwdClickListener(
    private val activity: ForGetPwdActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val username = activity.et_username.text.toString().trim()
                val smsCode = activity.et_sms_code.text.toString().trim()
                val password = activity.et_password.text.toString().trim()
                val passwordCheck = activity.et_password_check.text.toString().trim()

                // Checks run in order and stop at the first failure, so an empty username hides
                // every later error. The two passwords are compared only after both fields are
                // found non-empty.
                if (username.isEmpty()) {
                    CommonUtils.showToast(activity.resources, "getString(...)", R.string.phoneOrEmail)
                } else if (smsCode.isEmpty()) {
                    RxToast.error(
                        activity.resources.getString(R.string.PleaseEnter) +
                        activity.resources.getString(R.string.sms_code)
                    )
                } else if (password.isEmpty()) {
                    RxToast.error(
                        activity.resources.getString(R.string.PleaseEnter) +
                        activity.resources.getString(R.string.password)
                    )
                } else if (passwordCheck.isEmpty()) {
                    RxToast.error(
                        activity.resources.getString(R.string.enterConfirmation) +
                        activity.resources.getString(R.string.password)
                    )
                } else if (password != passwordCheck) {
                    CommonUtils.showToast(activity.resources, "getString(...)", R.string.checkPsw)
                } else {
                    activity.showLoading("", activity)
                    // The fields are read and trimmed again rather than taken from the locals. The
                    // arguments go as username, password, confirmation, SMS code.
                    activity.forGetPwdVM.phChangeForget(
                        activity.et_username.text.toString().trim(),
                        activity.et_password.text.toString().trim(),
                        activity.et_password_check.text.toString().trim(),
                        activity.et_sms_code.text.toString().trim()
                    )
                }
            }
            else -> {
                if (activity.et_username.text.toString().trim().isNotEmpty()) {
                    activity.showLoading("", activity)
                    // The send button is disabled before the request and countdown start, and
                    // nothing in this listener enables it again.
                    activity.send_sms_tv.setEnabled(false)
                    activity.forGetPwdVM.phPwdSMSCode(activity.et_username.text.toString().trim())
                    // The countdown, the timer and the task all live on the activity, which
                    // ForGetPwdTimerTask receives. Each click stores a new Timer in place of the
                    // earlier one.
                    activity.countdown = 60
                    activity.timer = Timer()
                    activity.timerTask = ForGetPwdTimerTask(activity)
                    // A delay of 0 and a period of 1000 ms give one tick at once, then one every
                    // second.
                    activity.timer!!.schedule(activity.timerTask, 0, 1000)
                } else {
                    CommonUtils.showToast(activity.resources, "getString(...)", R.string.enterPhoneNumber)
                }
            }
        }
    }
}
