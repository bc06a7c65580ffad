/*
 * Handles a successful send-code response by reading the body as SendSmsRsp. Code "1000" shows a
 * success toast, and any other code shows the failure text with the server message appended.
 */
package app.ui.handler

import com.galdalio.clash.R
import com.galdalio.clash.act.ForGetPwdActivity
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.SendSmsRsp
import com.galdalio.clash.view.RxToast
import kotlinx.coroutines.CoroutineScope

/**
 * 发送验证码 - 成功回调处理器
 */
class SendSmsResultCoroutine(
    private val success: HttpStatus.Success,
    private val activity: ForGetPwdActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val rsp = success.rsp as SendSmsRsp
        if (rsp.code == "1000") {
            val message = activity.getResources().getString(R.string.SendingSMSSuccessfully)
            // The page stays open on success here; only the toast is shown.
            RxToast.success(message)
        } else {
            RxToast.error(activity.getResources().getString(R.string.SendingSMSFailed) + rsp.message)
        }
    }
}
