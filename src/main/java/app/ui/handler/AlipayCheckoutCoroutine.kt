/*
 * Confirms an Alipay payment through the activity's Stripe instance using its clientSecret, hides
 * loading once the call returns or throws, then posts a PaymentToastRunnable to the UI thread with
 * code 0 for Succeeded, 1 for RequiresAction or 2 for an exception.
 */
package app.ui.handler

import com.pelvarel.vpn.common.log.Log
import com.stripe.android.confirmAlipayPayment
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.StripeIntent
import com.galdalio.clash.act.MemberRechargeActivity
import com.galdalio.clash.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope

/**
 * 支付宝支付流程 coroutine
 *
 * 调用链：
 * - 使用 clientSecret 通过 Stripe 对象发起支付宝支付确认
 * - 支付成功或需要二次授权时在 UI 线程处理结果；失败时 hideLoading 并在 UI 线程处理
 */
class AlipayCheckoutCoroutine(
    private val activity: MemberRechargeActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Exceptions from reading the activity fields, building the params or confirming all end
        // in onFailure instead of leaving invoke.
        runCatching {
            val stripe = activity.stripe
            val params = ConfirmPaymentIntentParams.createAlipay(activity.clientSecret)
            val authHandler = AlipayAuthHandler(activity, 0)
            stripe.confirmAlipayPayment(params, authHandler)
        }.onSuccess { result ->
            activity.hideLoading()
            val pi = result.intent
            // Any other status, such as Canceled, is only logged, so the user sees no toast even
            // though loading is already hidden.
            when (pi.status) {
                StripeIntent.Status.Succeeded -> {
                    Log.i("startCheckout：支付成功")
                    ThreadUtils.runOnUiThread(PaymentToastRunnable(activity, 0))
                }
                StripeIntent.Status.RequiresAction -> {
                    Log.i("startCheckout：RequiresAction")
                    ThreadUtils.runOnUiThread(PaymentToastRunnable(activity, 1))
                }
                else -> Log.i("startCheckout status::${pi.status}")
            }
        }.onFailure { e ->
            Log.i("startCheckout：支付失败" + e.message)
            activity.hideLoading()
            ThreadUtils.runOnUiThread(PaymentToastRunnable(activity, 2))
        }
    }
}
