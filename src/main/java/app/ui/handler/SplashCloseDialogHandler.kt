/*
 * Dismisses the given dialog, then finishes SplashActivity, as a (MaterialDialog) -> Unit
 * callback.
 */
package app.ui.handler

import com.afollestad.materialdialogs.MaterialDialog
import com.galdalio.clash.act.SplashActivity

/**
 * 关闭对话框并结束启动页
 */
class SplashCloseDialogHandler(private val activity: SplashActivity) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
        activity.finish()
    }
}
