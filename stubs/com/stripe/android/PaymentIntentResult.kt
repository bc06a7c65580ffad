// BILLING STAND-IN, not the vendor's Stripe SDK: what confirmAlipayPayment answers, read by the app
// (AlipayCheckoutCoroutine, StartCheckoutCoroutine).
package com.stripe.android

import com.stripe.android.model.StripeIntent

/** The end of a payment confirmation: the payment intent as it stands afterwards. */
class PaymentIntentResult(val intent: StripeIntent)
