/*
 * Shows an error toast when sending the SMS verification code fails, appending the failure's
 * message to the localized failure text; the scope argument is not used.
 */
package app.ui.handler

import com.galdalio.clash.R
import com.galdalio.clash.act.ForGetPwdActivity
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.view.RxToast
import kotlinx.coroutines.CoroutineScope

/**
 * 发送验证码 - 失败回调处理器
 */
class SendSmsFailureCoroutine(
    private val activity: ForGetPwdActivity,
    private val failure: HttpStatus.Failure,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        RxToast.error(activity.getResources().getString(R.string.SendingSMSFailed) + failure.msg)
    }
}
