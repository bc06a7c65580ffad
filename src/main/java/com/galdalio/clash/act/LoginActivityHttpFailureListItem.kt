package com.galdalio.clash.act

import com.galdalio.clash.view.dialog.DialogDoMainChoose

/** A host picked in the login screen's host dialog (now the host in use): logs in again on it. */
class LoginActivityHttpFailureListItem(private val activity: LoginActivity) : DialogDoMainChoose.OnListItemListener {
    override fun listItemClick() {
        activity.dialogDoMainChoose?.dismiss()
        activity.doLogin()
    }
}
