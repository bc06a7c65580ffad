/*
 * Updates LoginActivity after a login attempt. When asked to show the dialog, it creates the
 * domain-choice dialog if needed, attaches its retry and list-item listeners, and shows it.
 * Otherwise it closes the loading dialog and shows a login-error toast.
 */
package app.ui.handler

import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.R
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.LoginActivityHttpFailureListItem
import com.galdalio.clash.act.LoginActivityHttpFailureTry
import com.galdalio.clash.view.dialog.DialogDoMainChoose

class LoginDialogTask(
    private val showDialog: Boolean,
    private val activity: LoginActivity
) {

    fun update() {
        if (showDialog) {
            // The dialog is created once and kept on the activity, so later calls reuse it.
            if (activity.dialogDoMainChoose == null) {
                activity.dialogDoMainChoose = DialogDoMainChoose(activity)
            }
            // While the dialog is already visible, the listeners are not attached again and show
            // is not called, so a second call has no effect.
            if (activity.dialogDoMainChoose != null &&
                !activity.dialogDoMainChoose!!.isShowing
            ) {
                activity.dialogDoMainChoose?.setOnTryButtonListener(
                    LoginActivityHttpFailureTry(activity)
                )

                activity.dialogDoMainChoose?.setOnListItemListener(
                    LoginActivityHttpFailureListItem(activity)
                )

                activity.dialogDoMainChoose?.show()
            }
        } else {
            // 加载框可能尚未初始化
            val loadingDialog = try {
                // Reading a lateinit property before it is assigned throws, so the catch turns
                // that case into null and the cancel is skipped.
                activity.rxDialogShapeLoading
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
            if (loadingDialog != null && loadingDialog.isShowing) {
                loadingDialog.cancel()
            }

            CommonUtils.showToast(
                activity.resources,
                "getString(...)",
                R.string.LoginException
            )
        }
    }
}
