/*
 * Switches a password field between plain and masked text when a toggle's checked state changes.
 * The EditText constructor targets that field directly, while the LoginActivity constructor reads
 * the activity's passwordEt at each change instead. Checked shows plain text; unchecked masks the
 * field with a new PasswordTransformationMethodBigDot.
 */
package app.ui.handler

import android.text.method.HideReturnsTransformationMethod
import android.text.method.TransformationMethod
import android.widget.CompoundButton
import android.widget.EditText
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.view.PasswordTransformationMethodBigDot

class PasswordVisibilityListener : CompoundButton.OnCheckedChangeListener {
    /**
     * This is 0 for an EditText target and 1 for a LoginActivity; the two public constructors set
     * only these values, so the else branch handles 1.
     */
    private val kind: Int
    private val target: Any

    private constructor(kind: Int, target: Any) {
        this.kind = kind
        this.target = target
    }

    constructor(editText: EditText) : this(0, editText)

    constructor(loginActivity: LoginActivity) : this(1, loginActivity)

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> {
                val editText = target as EditText
                val instance: TransformationMethod
                if (isChecked) {
                    instance = HideReturnsTransformationMethod.getInstance()
                } else {
                    instance = PasswordTransformationMethodBigDot()
                }
                editText.transformationMethod = instance
            }

            else -> {
                val activity = target as LoginActivity
                if (isChecked) {
                    activity.passwordEt.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    activity.passwordEt.transformationMethod = PasswordTransformationMethodBigDot()
                }
            }
        }
    }
}
