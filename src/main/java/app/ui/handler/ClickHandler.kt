/*
 * Click listener for the member recharge screen, with the action picked by kind. It can close the
 * screen with result 1000, copy the remembered username to the clipboard, open the expense record
 * screen, or start a point-card payment for the selected grade.
 */
package app.ui.handler

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.ExpensesRecordActivity
import com.galdalio.clash.act.MemberRechargeActivity
import com.galdalio.clash.util.CommonUtils

class ClickHandler(val activity: MemberRechargeActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // An empty Intent goes along with result 1000, so the caller gets a data Intent
                // together with that code.
                activity.setResult(1000, Intent())
                activity.finish()
            }
            1 -> {
                val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Kinds 1 and 2 behave identically, each copying the value stored under
                // remember_username as plain text and then confirming with a toast.
                val clipData = ClipData.newPlainText("text", MMKV.defaultMMKV().decodeString("remember_username"))
                clipboardManager.setPrimaryClip(clipData)
                CommonUtils.showToast(activity.resources, "getString(...)", R.string.CopyToClipboard)
            }
            2 -> {
                val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("text", MMKV.defaultMMKV().decodeString("remember_username"))
                clipboardManager.setPrimaryClip(clipData)
                CommonUtils.showToast(activity.resources, "getString(...)", R.string.CopyToClipboard)
            }
            3 -> {
                // Only opens the expense record screen; the recharge activity stays on the back
                // stack.
                activity.startActivity(Intent(activity, ExpensesRecordActivity::class.java))
            }
            else -> {
                // Any kind not matched above reaches this branch. If no grade is chosen, only a
                // prompt toast appears. Otherwise the view model pays with the fixed arguments "1"
                // and "pointCard".
                if (activity.selectedGrade == null) {
                    CommonUtils.showToast(activity.resources, "getString(...)", R.string.selectRechargeAmount)
                } else {
                    activity.viewModel.pay("1", activity.selectedGrade!!, "pointCard")
                }
            }
        }
    }
}
