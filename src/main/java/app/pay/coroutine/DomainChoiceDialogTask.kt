/*
 * Creates the fragment's domain-choice dialog on first use and shows it, but only when the task
 * was built with showDialog set. The dialog is stored on the fragment, so later update calls reuse
 * it and skip it while it is already on screen.
 */
package app.pay.coroutine

import com.galdalio.clash.act.MemberRechargeListItemListener
import com.galdalio.clash.fragment.recharge.RechargeFragment
import com.galdalio.clash.act.MemberRechargeTryButtonListener
import com.galdalio.clash.view.dialog.DialogDoMainChoose

class DomainChoiceDialogTask(
    private val showDialog: Boolean,
    private val fragment: RechargeFragment
) {
    fun update() {
        if (showDialog) {
            if (fragment.dialogDoMainChoose == null) {
                fragment.dialogDoMainChoose = DialogDoMainChoose(fragment.activity)
            }
            // Listeners are attached only just before show, so a dialog already on screen does not
            // get new listeners or a second show call.
            if (fragment.dialogDoMainChoose != null &&
                !fragment.dialogDoMainChoose!!.isShowing
            ) {
                fragment.dialogDoMainChoose?.setOnTryButtonListener(MemberRechargeTryButtonListener(fragment))
                fragment.dialogDoMainChoose?.setOnListItemListener(MemberRechargeListItemListener(fragment))
                fragment.dialogDoMainChoose?.show()
            }
        }
    }
}
