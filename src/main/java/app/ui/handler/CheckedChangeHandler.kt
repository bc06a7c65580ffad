/*
 * Reacts to a LoginActivity check box by saving its state in the default MMKV store and recoloring
 * the matching view. Mode 0 handles the remember-password box, and every other mode value handles
 * the user-agreement text.
 */
package app.ui.handler

import android.graphics.Color
import android.widget.CompoundButton
import com.tencent.mmkv.MMKV
import com.galdalio.clash.act.LoginActivity

class CheckedChangeHandler(
    private val activity: LoginActivity,
    private val mode: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (mode) {
            0 -> {
                // 记住密码
                if (!isChecked) {
                    // Unchecking also removes any stored remember_password entry, so only the flag
                    // remains.
                    MMKV.defaultMMKV().removeValueForKey("remember_password")
                    // The flag is written as false rather than removed, so it stays readable as an
                    // explicit unchecked state.
                    MMKV.defaultMMKV().encode("remember_is_checked", false)
                    activity.rememberPasswordCB.setTextColor(Color.parseColor("#4F4F4F"))
                } else {
                    MMKV.defaultMMKV().encode("remember_is_checked", true)
                    activity.rememberPasswordCB.setTextColor(Color.parseColor("#4F4F4F"))
                }
            }

            else -> {
                // 用户协议
                if (!isChecked) {
                    MMKV.defaultMMKV()
                        .encode("user_agreement_is_checked", false)
                    // The agreement text gets a different color when unchecked than when checked.
                    activity.userAgreementTv.setTextColor(Color.parseColor("#828282"))
                } else {
                    MMKV.defaultMMKV()
                        .encode("user_agreement_is_checked", true)
                    activity.userAgreementTv.setTextColor(Color.parseColor("#4F4F4F"))
                }
            }
        }
    }
}
