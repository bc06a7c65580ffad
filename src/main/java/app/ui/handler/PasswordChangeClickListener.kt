/*
 * Validates the change-password form on each tap and stops at the first failure, checking in
 * order: blank original, blank new, new equal to original, then new shorter than six characters. A
 * blank field shows an inline error, takes focus and toggles the soft keyboard; the other failures
 * show a toast. Once every check passes, it sends the change through the view model with the
 * remembered username and observes the view model's status with ChangePwdStatusHandler.
 */
package app.ui.handler

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.act.ChangePwdActivity
import com.galdalio.clash.act.ChangePwdViewModel

class PasswordChangeClickListener(
    private val oldPasswordEt: EditText,
    private val oldPasswordError: TextView,
    private val activity: ChangePwdActivity,
    private val newPasswordEt: EditText,
    private val newPasswordError: TextView,
    private val viewModel: ChangePwdViewModel,
) : View.OnClickListener {
    // One handler for every tap: observing again with it adds no second observer.
    private val statusHandler = ChangePwdStatusHandler(activity)

    override fun onClick(view: View?) {
        // 验证原密码
        var editText = oldPasswordEt
        // Trimming comes first, so the later checks all see trimmed text: "  abc  " is compared
        // and counted as "abc".
        val originalPassword = editText.text.toString().trim()
        
        if (originalPassword.isBlank()) {
            val errorView = oldPasswordError
            errorView.visibility = View.VISIBLE
            errorView.text = this.activity.getString(R.string.please_input_original_password)
            editText.requestFocus()
            val inputMethodManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard's current visibility rather than always showing
            // it.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            return
        }

        // 验证新密码
        editText = newPasswordEt
        // This is trimmed like the original, so "12345 " has length 5 and fails the six-character
        // check below.
        val newPassword = editText.text.toString().trim()
        
        if (newPassword.isBlank()) {
            val errorView = newPasswordError
            errorView.visibility = View.VISIBLE
            errorView.text = this.activity.getString(R.string.please_input_new_password)
            editText.requestFocus()
            val inputMethodManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            return
        }

        // 检查新密码不能和原密码相同
        if (newPassword == originalPassword) {
            CommonUtils.showToast(this.activity.resources, "getString(...)", R.string.PasswordSame)

            return
        }

        // 检查新密码长度
        if (newPassword.length < 6) {
            CommonUtils.showToast(this.activity.resources, "getString(...)", R.string.PasswordLength)
            return
        }

        // 发起密码修改请求
                                val username = MMKV.defaultMMKV().decodeString("remember_username", "")!!
                                // The username comes from the default MMKV store and is an empty
                                // string when none was remembered.
                                viewModel.changePwd(username, newPassword, originalPassword)
                                
                                // 监听密码修改状态
                                viewModel.statusData.observe(activity, ObserverAdapter(statusHandler))
    }
}
