/*
 * Maps each HTTP status of the phone-binding screen to a loading dialog, toasts or navigation,
 * treating GETSMSCODE as the code request and every other reqType as the bind request. Loading
 * stores a new dialog on the activity, and Success or Failure cancels whatever dialog that field
 * then holds. A bind answered with code 1000 resets the cached login data in MMKV and opens
 * LoginActivity.
 */
package app.ui.handler

import android.content.Intent
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.BandPhoneActivity
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.GetSMSCodeRsp
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.RxDialogShapeLoading

class BindPhoneStatusHandler(private val activity: BandPhoneActivity) : (HttpStatus?) -> Unit {
    override fun invoke(status: HttpStatus?) {
        when (status) {
            is HttpStatus.Loading -> {
                // The two branches differ only in the message. Every Loading replaces the field
                // with a new dialog, and this handler does not cancel the one it replaces.
                if (status.reqType == HttpReqType.GETSMSCODE) {
                    activity.rxDialogShapeLoading = RxDialogShapeLoading(activity)
                    activity.rxDialogShapeLoading.setMessage(activity.resources.getString(R.string.ObtainingVerificationCode))
                    activity.rxDialogShapeLoading.show()
                } else {
                    activity.rxDialogShapeLoading = RxDialogShapeLoading(activity)
                    activity.rxDialogShapeLoading.setMessage(activity.resources.getString(R.string.nowBinding))
                    activity.rxDialogShapeLoading.show()
                }
            }

            is HttpStatus.Success -> {
                activity.rxDialogShapeLoading.cancel()
                if (status.reqType == HttpReqType.GETSMSCODE) {
                    // Both request kinds are read as GetSMSCodeRsp, and the `as` cast throws
                    // ClassCastException if rsp holds another type.
                    val rsp = status.rsp as GetSMSCodeRsp
                    // Only code 1000 counts as success. Otherwise rsp.message is appended straight
                    // after the localized text, so text "A" and message "B" show as "AB".
                    when (rsp.code) {
                        1000 -> {
                            RxToast.success(activity.resources.getString(R.string.VerificationCodeSent))
                            activity.countDown()
                        }

                        else -> {
                            //提示错误信息
                            RxToast.warning(activity.resources.getString(R.string.VerificationCodeSentFail) + rsp.message)
                        }
                    }
                } else {
                    val rsp = status.rsp as GetSMSCodeRsp
                    when (rsp.code) {
                        1000 -> {
                            RxToast.success(
                                activity.resources.getString(R.string.BingIngSuccess),
                                1
                            )
                            //绑定成功，清理缓存的登录信息，重新登录验证
                            MMKV.defaultMMKV().encode("remember_username",activity.username)
                            // Of these keys only the remembered username survives. The stored
                            // tokens and current_node are removed before the login screen opens.
                            MMKV.defaultMMKV().removeValueForKey("ph_token")
                            MMKV.defaultMMKV().removeValueForKey("token")
                            MMKV.defaultMMKV().removeValueForKey("current_node")
                            // The Intent is built with the application context but started through
                            // the activity. The activity then finishes, so going back does not
                            // return to this screen.
                            val intent = android.content.Intent(CommonUtils.getApp(), LoginActivity::class.java)
                            intent.putExtra("bind_account", activity.username)
                            activity.startActivity(intent)
                            activity.finish()
                        }

                        else -> {
                            //提示错误信息
                            RxToast.warning(activity.resources.getString(R.string.BingIngFail) + rsp.message)
                        }
                    }
                }
            }

            is HttpStatus.Failure -> {
                // Failure also closes the dialog first and takes its message from status.msg. Only
                // the bind case puts "：" between the text and the message.
                activity.rxDialogShapeLoading.cancel()
                if (status.reqType == HttpReqType.GETSMSCODE) {
                    RxToast.warning(activity.resources.getString(R.string.GetSmsFail) + status.msg)
                } else {
                    RxToast.warning(activity.resources.getString(R.string.BingIngFail) +"："+ status.msg)
                }
            }

            // A null status is ignored, so no dialog is created or cancelled.
            null -> {}
        }
    }
}
