// BILLING STAND-IN, not the vendor's Stripe SDK: a payment intent with the statuses the app
// compares (AlipayCheckoutCoroutine, StartCheckoutCoroutine) and the one the stand-in answers.
package com.stripe.android.model

class StripeIntent(val status: Status) {

    enum class Status {
        Succeeded,
        RequiresAction,
        RequiresPaymentMethod
    }
}
