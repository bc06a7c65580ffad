/*
 * Handles a successful password-reset response by reading the body as SendSmsRsp. Only the code
 * string "1000" counts as success: it toasts the localized success text and closes the page. Any
 * other code toasts the failure text with the server message appended, and the page stays open.
 */
package app.ui.handler

import com.galdalio.clash.R
import com.galdalio.clash.act.ForGetPwdActivity
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.SendSmsRsp
import com.galdalio.clash.view.RxToast
import kotlinx.coroutines.CoroutineScope

/**
 * 修改密码 - 成功回调处理器
 */
class ResetPasswordResultCoroutine(
    private val success: HttpStatus.Success,
    private val activity: ForGetPwdActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val rsp = success.rsp as SendSmsRsp
        if (rsp.code == "1000") {
            val message = activity.getResources().getString(R.string.ModifiedSuccessfully)
            RxToast.success(message)
            activity.finish()
        } else {
            RxToast.error(activity.getResources().getString(R.string.ModificationFailed) + rsp.message)
        }
    }
}
