/*
 * Shows an info toast chosen by kind: payment completed for 0, payment cancelled for 1, and no
 * payment receipt for any other value.
 */
package app.ui.handler

import com.galdalio.clash.R
import com.galdalio.clash.act.MemberRechargeActivity
import com.galdalio.clash.view.RxToast

class PaymentToastRunnable(val activity: MemberRechargeActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> RxToast.info(activity.getString(R.string.PaymentCompleted))
            1 -> RxToast.info(activity.getString(R.string.PaymentCancellation))
            else -> RxToast.info(activity.getString(R.string.NoPaymentReceipt))
        }
    }
}
