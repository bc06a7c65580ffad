// BILLING STAND-IN, not the vendor's Stripe SDK: the parameters of a payment confirmation, built
// the way the app builds them (AlipayCheckoutCoroutine, StartCheckoutCoroutine).
package com.stripe.android.model

class ConfirmPaymentIntentParams private constructor(val clientSecret: String) {

    companion object {
        /** Confirmation of the payment intent named by [clientSecret], paid with Alipay. */
        @JvmStatic
        fun createAlipay(clientSecret: String): ConfirmPaymentIntentParams =
            ConfirmPaymentIntentParams(clientSecret)
    }
}
