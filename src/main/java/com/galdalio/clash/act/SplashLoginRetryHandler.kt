package com.galdalio.clash.act

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Retry button of the splash's dialog after a refused login: closes the dialog and starts the
 * device registration again, which logs in once it is answered.
 */
class SplashLoginRetryHandler(private val activity: SplashActivity) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
        activity.doRegisterByEncryption()
    }
}
