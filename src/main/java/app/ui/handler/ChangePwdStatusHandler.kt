/*
 * Reacts to password-change request states on ChangePwdActivity. Loading shows a shared loading
 * dialog, while Failure and Success cancel it and report through a toast. A successful CHANGE_PWD
 * response with code 1000 also removes the remembered password from the default MMKV store. A null
 * status matches no branch and does nothing.
 */
package app.ui.handler

import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.ChangePwdActivity
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.NormalRspChangePsw
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.RxDialogShapeLoading

class ChangePwdStatusHandler(private val activity: ChangePwdActivity) : (HttpStatus?) -> Unit {
    override fun invoke(status: HttpStatus?) {
        if (status is HttpStatus.Loading) {
            // 显示加载对话框
            if (activity.rxDialogShapeLoading == null) {
                // The dialog is created once and kept on the activity, so later Loading states
                // reuse the same dialog.
                activity.rxDialogShapeLoading = RxDialogShapeLoading(activity)
            }
            // The text is reset on every Loading state, and show is skipped when the dialog is
            // already visible.
            activity.rxDialogShapeLoading!!.setLoadingText(activity.resources.getString(R.string.submitIng))
            if (!activity.rxDialogShapeLoading!!.isShowing) {
                activity.rxDialogShapeLoading!!.show()
            }
        } else if (status is HttpStatus.Failure) {
            // 处理请求失败
            activity.rxDialogShapeLoading?.cancel()
            Logger.d("修改密码异常:" + status.msg)
                                CommonUtils.showToast(activity.resources, "getString(...)", R.string.AbnormalPasswordModification)
        } else if (status is HttpStatus.Success) {
            // 密码修改请求成功
            activity.rxDialogShapeLoading?.cancel()

            // Successes for other request types only dismiss the dialog.
            if (status.reqType == HttpReqType.CHANGE_PWD) {
                val rsp = status.rsp as NormalRspChangePsw
                // Any code other than 1000 shows the error toast with the response message
                // appended.
                if (rsp.code == 1000) {
                    val tips = activity.resources.getString(R.string.PasswordChangedSuccessfully)
                    
                    // 显示成功提示
                    RxToast.success(tips)
                    
                    // 清除记住的密码
                    MMKV.defaultMMKV().removeValueForKey("remember_password")
                } else {
                    // 密码修改失败
                    RxToast.error(activity.resources.getString(R.string.PasswordModificationFailed) + rsp.message)
                }
            }
        }
    }
}
