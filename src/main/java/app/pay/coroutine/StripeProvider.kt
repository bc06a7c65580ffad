/*
 * Builds a new Stripe client on each invoke, from the fragment's activity and the publishable key
 * in its PaymentConfiguration.
 */
package app.pay.coroutine

import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.galdalio.clash.fragment.recharge.RechargeFragment

class StripeProvider(private val fragment: RechargeFragment) : Function0<Stripe> {

    /**
     * requireActivity throws if the fragment is not attached.
     */
    override fun invoke(): Stripe {
        return Stripe(
            fragment.requireActivity(),
            PaymentConfiguration.getInstance(fragment.requireActivity()).publishableKey
        )
    }
}
