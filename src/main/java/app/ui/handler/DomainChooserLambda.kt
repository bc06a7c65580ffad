/*
 * When show is true, creates the activity's domain-choice dialog on first use and stores it in
 * activity.dialogDoMainChoose, so later calls reuse the same instance. When show is false it does
 * nothing.
 */
package app.ui.handler

import com.galdalio.clash.act.ChangeNodeTzActivity
import com.galdalio.clash.act.ChangeNodeTzActivity.DomainItemListener
import com.galdalio.clash.act.ChangeNodeTzActivity.DomainTryListener
import com.galdalio.clash.view.dialog.DialogDoMainChoose
import kotlinx.coroutines.CoroutineScope

/**
 * DomainChooserLambda - 域名选择对话框的Lambda实现
 */
class DomainChooserLambda(
    val activity: ChangeNodeTzActivity,
    val show: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (show) {
            if (activity.dialogDoMainChoose == null) {
                activity.dialogDoMainChoose = DialogDoMainChoose(activity)
            }
            // Listeners are attached again on each show, and only while the dialog is hidden, so a
            // call made while it is on screen leaves it unchanged.
            if (activity.dialogDoMainChoose?.isShowing == false) {
                activity.dialogDoMainChoose?.setOnTryButtonListener(DomainTryListener(activity))
                activity.dialogDoMainChoose?.setOnListItemListener(DomainItemListener(activity))
                activity.dialogDoMainChoose?.show()
            }
        }
    }
}
