/*
 * Click listener that dismisses the given sure/cancel dialog by calling its cancel method whenever
 * the view is clicked.
 */
package app.actions

import android.view.View
import com.galdalio.clash.view.dialog.RxDialogSureCancel

class DialogCancelListener(
    private val dialog: RxDialogSureCancel,
    private val kind: Int,
) : View.OnClickListener {
    // 两种来源（NewAccFragment 与 HomeFragment 的确认框）都只是关闭对话框
    override fun onClick(v: View?) = dialog.cancel()
}
