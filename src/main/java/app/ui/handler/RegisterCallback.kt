/*
 * MaterialDialog callback that ignores the dialog and calls SplashActivity's
 * doRegisterByEncryption.
 */
package app.ui.handler

import com.afollestad.materialdialogs.MaterialDialog
import com.galdalio.clash.act.SplashActivity

class RegisterCallback(
    private val activity: SplashActivity
) : (MaterialDialog) -> Unit {

    override fun invoke(dialog: MaterialDialog) {
        activity.doRegisterByEncryption()
    }
}
