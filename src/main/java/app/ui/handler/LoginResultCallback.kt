/*
 * Passes a boolean login outcome to LoginDialogTask, launched in MainScope so the dialog and toast
 * work runs on the main thread.
 */
package app.ui.handler

import com.galdalio.clash.act.LoginActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class LoginResultCallback(
    private val activity: LoginActivity
) : (Boolean) -> Unit {

    override fun invoke(showDialog: Boolean) {
        MainScope().launch {
            LoginDialogTask(showDialog, activity).update()
        }
    }
}
