/*
 * Validates the phone or email typed into BandPhoneActivity and passes it to BandphoneAtyVM. Type
 * 0 requests a verification code, and any other type binds the account. Both paths first copy the
 * trimmed input into activity.phoneNumber, then check it against activity.phoneMode. On failure
 * they show a warning toast and stop. The bind path also needs the code field and reads the stored
 * username and token from MMKV.
 */
package app.ui.handler

import android.view.View
import com.galdalio.clash.R
import com.galdalio.clash.util.Utils
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.util.CommonUtils

class BandPhoneClickListener(
    private val activity: com.galdalio.clash.act.BandPhoneActivity,
    private val viewModel: com.galdalio.clash.act.BandphoneAtyVM,
    private val type: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                // The trimmed text is stored on the activity before it is checked, so phoneNumber
                // keeps the input even when it is rejected.
                activity.phoneNumber = activity.et_phone_number.text.trim().toString()
                if (activity.phoneMode) {
                    // Accepts only 11 characters starting with 1: "13800000000" passes, while
                    // "1380000000" (10 characters) and "23800000000" fail. The bind path uses
                    // Utils.isPhoneNumber instead.
                    if (!activity.phoneNumber.startsWith("1") || activity.phoneNumber.length != 11) {
                        RxToast.warning(activity.resources.getString(R.string.correctPhoneNumber))
                        return
                    }
                    viewModel.getSMSCode(activity.phoneNumber)
                } else {
                    if (!Utils.isEmail(activity.phoneNumber)) {
                        RxToast.warning(activity.resources.getString(R.string.correctPhoneEmail))
                        return
                    }
                    viewModel.getSMSCode(activity.phoneNumber)
                }
            }

            else -> {

                activity.phoneNumber = activity.et_phone_number.text.trim().toString()
                if (activity.phoneMode) {
                    if (!Utils.isPhoneNumber(activity.phoneNumber)) {
                        RxToast.warning(activity.resources.getString(R.string.correctPhoneNumber))
                        return
                    }
                } else {
                    if (!Utils.isEmail(activity.phoneNumber)) {
                        RxToast.warning(activity.resources.getString(R.string.correctPhoneEmail))
                        return
                    }
                }
                val smsCode = activity.et_sms_code.text.trim().toString()
                // A code shorter than 4 characters only shows a warning, and nothing is sent.
                if (smsCode.length < 4) {

                    RxToast.warning(activity.resources.getString(R.string.correctCode))
                } else {

                    // Missing keys fall back to an empty string, so the request is still sent with
                    // an empty vpnAccount or phToken.
                    val userName =
                        CommonUtils.getMmkvString("remember_username", "")

                    val phToken = CommonUtils.getMmkvString("ph_token", "")

                    val params = mutableMapOf<String, Any>()

                    params["phoneNumber"] = activity.phoneNumber
                    params["vpnAccount"] = userName
                    params["SMSCode"] = smsCode

                    params["phToken"] = phToken
                    viewModel.bandPhone(params)

                }
            }
        }
    }
}
