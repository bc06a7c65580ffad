/*
 * Shows an info toast chosen by messageIndex. 0 shows payment completed, 1 shows payment
 * cancelled, and any other value shows that no payment was received.
 */
package app.pay.coroutine

import com.galdalio.clash.R
import com.galdalio.clash.fragment.recharge.RechargeFragment
import com.galdalio.clash.view.RxToast

class RechargeToastRunnable(
    private val fragment: RechargeFragment,
    private val messageIndex: Int
) : Runnable {
    override fun run() {
        if (messageIndex == 0) {
            RxToast.info(fragment.getString(R.string.PaymentCompleted))
            return
        }
        if (messageIndex == 1) {
            RxToast.info(fragment.getString(R.string.PaymentCancellation))
            return
        }
        // Every index other than 0 or 1 ends up here.
        RxToast.info(fragment.getString(R.string.NoPaymentReceipt))
    }
}
