/*
 * Runs SplashActivity.doRegisterByEncryption as a (MaterialDialog) -> Unit callback; the dialog is
 * not used or dismissed in this code.
 */
package app.ui.handler

import com.afollestad.materialdialogs.MaterialDialog
import com.galdalio.clash.act.SplashActivity

/**
 * 调用 doRegisterByEncryption 进行注册
 */
class SplashRegisterDialogHandler(private val activity: SplashActivity) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        activity.doRegisterByEncryption()
    }
}
