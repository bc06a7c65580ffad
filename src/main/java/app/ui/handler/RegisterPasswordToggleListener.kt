/*
 * Switches the register page's two password fields between plain and masked text, choosing the
 * field by which checkbox fired and the display by its checked state.
 */
package app.ui.handler

import android.text.method.HideReturnsTransformationMethod
import android.widget.CompoundButton
import com.galdalio.clash.R
import com.galdalio.clash.act.RegisterActivity
import com.galdalio.clash.view.PasswordTransformationMethodBigDot

/**
 * 设置密码复选框切换事件处理器
 * 控制密码和确认密码的明文显示/隐藏。
 */
class RegisterPasswordToggleListener(
    private val activity: RegisterActivity,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // A null button, or any id other than the two checkboxes, matches no branch, so neither
        // field changes.
        when (button?.id) {
            R.id.cb_password_hide -> {
                if (isChecked) {
                    // Checked means visible: the returns-hiding method leaves characters as typed,
                    // while unchecked restores the big-dot masking.
                    activity.passwordEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    activity.passwordEt.transformationMethod = PasswordTransformationMethodBigDot()
                }
            }
            R.id.cb_password_hide_check -> {
                if (isChecked) {
                    activity.passwordEt_check.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    activity.passwordEt_check.transformationMethod = PasswordTransformationMethodBigDot()
                }
            }
        }
    }
}
