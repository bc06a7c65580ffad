/*
 * Handles clicks on the recharge screen, with the action code fixed when the listener is created.
 * Codes 0 to 5 open the expense record, close the activity, refresh the point-card balance, or
 * poll payment status for the fragment's current order. Any other code starts a purchase for the
 * selected grade. It reads and writes fragment state and calls the fragment's view model.
 */
package app.pay.coroutine

import android.content.Intent
import android.view.View
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.ExpensesRecordActivity
import com.galdalio.clash.fragment.recharge.RechargeFragment
import com.galdalio.clash.util.CommonUtils

class RechargeClickListener(
    private val fragment: RechargeFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> fragment.startActivity(Intent(fragment.activity, ExpensesRecordActivity::class.java))
            1 -> {
                fragment.activity?.finish()
            }
            // Codes 2 and 3 do the same thing: they reload the point-card balance using the stored
            // username and token.
            2 -> {
                val rememberUserName = MMKV.defaultMMKV().decodeString("remember_username", "")!!
                val phToken = CommonUtils.getMmkvString("ph_token", "")
                fragment.viewModel.getPointCardSurplus(rememberUserName, phToken)
            }
            3 -> {
                val rememberUserName = MMKV.defaultMMKV().decodeString("remember_username", "")!!
                val phToken = CommonUtils.getMmkvString("ph_token", "")
                fragment.viewModel.getPointCardSurplus(rememberUserName, phToken)
            }
            4 -> {
                // The progress indicator is shown before the status query so the user sees
                // feedback while the view model checks the order.
                fragment.showProgress(fragment.resources.getString(R.string.QueryingPaymentResult))
                fragment.viewModel.codePayStatus(fragment.orderNo)
            }
            5 -> {
                fragment.showProgress(fragment.resources.getString(R.string.QueryingPaymentResult))
                fragment.viewModel.webPayStatus(fragment.orderNo)
            }
            else -> {
                // With no grade selected, a toast asks the user to pick an amount and no payment
                // call is made.
                if (fragment.grade == null) {
                    CommonUtils.showToast(fragment.resources, "getString(...)", R.string.selectRechargeAmount)
                    return
                } else if (!fragment.pointCardSurplusSwitch.isChecked) {
                    fragment.grade!!.amount
                } else {
                    // When the switch is checked and the balance covers the grade amount, the whole
                    // payment goes to purePointCardPayment and returns without calling pay.
                    val amount = fragment.grade!!.amount?.toFloat()
                    // Example: grade amount 30 and amountText 50 gives 50 >= 30, so the point card
                    // pays alone. With amountText 10, control goes on to pay. A non-numeric
                    // amountText makes toFloat throw NumberFormatException.
                    if (amount != null && fragment.amountText.toFloat() >= amount) {
                        Logger.d("纯点卡支付")
                        fragment.viewModel.purePointCardPayment(fragment.grade!!, fragment.amountText)
                        return
                    }
                }
                fragment.grade!!.amount
                // pay is skipped when the fragment is no longer attached to an activity.
                if (fragment.activity != null) {
                    fragment.viewModel.pay("1", fragment.grade!!, fragment.amountText)
                }
            }
        }
    }
}
