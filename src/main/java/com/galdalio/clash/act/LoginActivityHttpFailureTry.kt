package com.galdalio.clash.act

import com.galdalio.clash.view.dialog.DialogDoMainChoose

/** The host dialog's buttons on the login screen: try logs in again on the host in use; cancel closes. */
class LoginActivityHttpFailureTry(private val activity: LoginActivity) : DialogDoMainChoose.OnTryButtonListener {
    override fun tryButton() {
        activity.dialogDoMainChoose?.dismiss()
        activity.doLogin()
    }

    override fun cancel() {
        activity.dialogDoMainChoose?.dismiss()
    }
}
