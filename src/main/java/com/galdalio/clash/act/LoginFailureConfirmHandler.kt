package com.galdalio.clash.act

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Confirm button of the splash's dialog when the login request failed: closes the dialog and
 * leaves the splash for the login screen, where the user logs in by hand.
 */
class LoginFailureConfirmHandler(private val activity: SplashActivity) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
        activity.startActivity(Intent(activity, LoginActivity::class.java))
        activity.finish()
    }
}
