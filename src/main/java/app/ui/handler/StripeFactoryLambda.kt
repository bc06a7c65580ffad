package app.ui.handler

import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.galdalio.clash.act.MemberRechargeActivity

/**
 * Stripe 工厂 Lambda。
 * 使用 PaymentConfiguration 的 publishableKey 创建 Stripe 实例。
 */
class StripeFactoryLambda(
    private val activity: MemberRechargeActivity
) : Function0<Stripe> {

    /**
     * Builds a new Stripe client on each call, using the publishableKey from this context's
     * PaymentConfiguration.
     */
    override fun invoke(): Stripe {
        val cfg = PaymentConfiguration.getInstance(activity)
        return Stripe(activity, cfg.publishableKey)
    }
}
