/*
 * Confirms a Stripe Alipay payment for the fragment's clientSecret, hides the loading indicator,
 * then posts a RechargeToastRunnable to the UI thread with a code for the outcome.
 */
package app.pay.coroutine

import android.util.Log
import app.ui.handler.AlipayAuthHandler
import com.stripe.android.PaymentIntentResult
import com.stripe.android.confirmAlipayPayment
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.StripeIntent
import com.galdalio.clash.fragment.recharge.RechargeFragment
import com.galdalio.clash.util.ThreadUtils

/** RechargeFragment.startCheckout → Stripe 支付宝 confirm → 主线程处理结果 */
suspend fun RechargeFragment.startCheckoutCoroutine() {
    // runCatching routes any exception from the confirm call to onFailure instead of letting it
    // propagate.
    runCatching<PaymentIntentResult> {
        stripe.confirmAlipayPayment(
            ConfirmPaymentIntentParams.createAlipay(clientSecret),
            AlipayAuthHandler(this@startCheckoutCoroutine, 1)
        )
    }.onSuccess {
        hideLoading()
        // Toast codes are 0 for Succeeded and 1 for RequiresAction; any other status is only
        // logged, with no toast.
        when (it.intent.status) {
            StripeIntent.Status.Succeeded -> {
                Log.i("startCheckout", "支付成功")
                ThreadUtils.runOnUiThread(RechargeToastRunnable(this, 0))
            }
            StripeIntent.Status.RequiresAction -> {
                Log.i("startCheckout", "RequiresAction")
                ThreadUtils.runOnUiThread(RechargeToastRunnable(this, 1))
            }
            else -> Log.i("startCheckout", "status::${it.intent.status}")
        }
    }.onFailure {
        Log.i("startCheckout", "支付失败${it.message}")
        // Failure also hides loading, then uses toast code 2.
        hideLoading()
        ThreadUtils.runOnUiThread(RechargeToastRunnable(this, 2))
    }
}
