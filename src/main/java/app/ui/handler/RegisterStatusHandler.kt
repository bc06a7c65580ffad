/*
 * Drives the register page from HTTP status updates. Loading opens a progress dialog, and Success
 * or Failure closes it and reports the outcome. A successful registration stores values in MMKV
 * and then replaces this page with the login screen.
 */
package app.ui.handler

import android.content.Intent
import com.tencent.mmkv.MMKV
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.RegisterActivity
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.RegisterRsp
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.RxDialogShapeLoading

/**
 * 注册 - 请求状态处理器
 * 处理加载状态、注册成功、注册失败。
 */
class RegisterStatusHandler(
    private val activity: RegisterActivity,
) : (HttpStatus?) -> Unit {
    override fun invoke(status: HttpStatus?) {
        when (status) {
            is HttpStatus.Loading -> {
                // A new dialog is built on each Loading and kept on the activity so later statuses
                // can cancel it.
                activity.loadingDialog = RxDialogShapeLoading(activity)
                activity.loadingDialog.setMessage("注册中...")
                activity.loadingDialog.show()
            }
            is HttpStatus.Success -> {
                // Relies on a Loading status having arrived first, since that is where
                // loadingDialog is assigned.
                activity.loadingDialog.cancel()
                val result = status.rsp as RegisterRsp
                // Success is an exact string match on "10000"; any other code shows that code with
                // the server message.
                if (result.code == "10000") {
                    RxToast.success("注册成功")
                    // Written before startActivity, so the values are already stored when the
                    // login screen starts.
                    MMKV.defaultMMKV().encode("remember_username", activity.username)
                    MMKV.defaultMMKV().encode("is_register", true)
                    MMKV.defaultMMKV().encode("note_default_psw", true)
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                    // Finishing removes the register page, so Back from the login screen does not
                    // return to it.
                    activity.finish()
                } else {
                    RxToast.error("注册失败:(" + result.code + ")" + result.message)
                }
            }
            is HttpStatus.Failure -> {
                activity.loadingDialog.cancel()
                RxToast.error("注册失败:" + status.msg)
            }
            // A null status changes nothing and leaves any open dialog as it is.
            null -> {}
        }
    }
}
