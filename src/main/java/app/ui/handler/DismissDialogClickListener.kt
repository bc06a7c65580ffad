package app.ui.handler

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 设置页 BottomSheetDialog 关闭按钮事件监听器
 * 点击关闭对话框。
 *
 * @param dialog 需要关闭的 BottomSheetDialog
 * @param caseIndex 监听器所属的按钮分支
 */
class DismissDialogClickListener(
    private val dialog: BottomSheetDialog,
    private val caseIndex: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Both branches dismiss, so every caseIndex behaves the same. The index only tags the
        // owning button.
        when (caseIndex) {
            0 -> {
                dialog.dismiss()
            }
            else -> dialog.dismiss()
        }
    }
}
