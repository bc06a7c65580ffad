// BILLING STAND-IN, not the vendor's Stripe SDK: written from the app's calls only
// (StripeProvider, StripeFactoryLambda). No Stripe account stands behind it.
package com.stripe.android

import android.content.Context

class PaymentConfiguration private constructor(val publishableKey: String) {

    companion object {
        // Nothing in the app sets a key, so the one configuration carries the stand-in's own key;
        // no service is reached with it.
        private val instance = PaymentConfiguration("pk_stand_in")

        @JvmStatic
        fun getInstance(context: Context): PaymentConfiguration = instance
    }
}
