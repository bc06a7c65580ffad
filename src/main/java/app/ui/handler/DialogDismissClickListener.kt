/*
 * Dismisses a MaterialDialog on click; for types 3 and 5 it first stores false under the
 * "is_initialization" key in the default MMKV store.
 */
package app.ui.handler

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.tencent.mmkv.MMKV

/**
 * 处理 对话框 点击事件
 */
class DialogDismissClickListener(
    private val dialog: MaterialDialog,
    private val type: Int
) : View.OnClickListener {
    /**
     * Every type, unknown ones included, ends in dismiss; only whether the flag is written
     * differs.
     */
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                dialog.dismiss()
            }
            1 -> {
                dialog.dismiss()
            }
            2 -> {
                dialog.dismiss()
            }
            3 -> {
                // The flag is written before the dialog closes.
                MMKV.defaultMMKV().encode("is_initialization", false)
                dialog.dismiss()
            }
            4 -> {
                dialog.dismiss()
            }
            5 -> {
                MMKV.defaultMMKV().encode("is_initialization", false)
                dialog.dismiss()
            }
            6 -> {
                dialog.dismiss()
            }
            else -> {
                dialog.dismiss()
            }
        }
    }
}
