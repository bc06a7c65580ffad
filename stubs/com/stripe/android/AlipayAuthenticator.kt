// BILLING STAND-IN, not the vendor's Stripe SDK: the type the app implements (AlipayAuthHandler)
// to run the Alipay part of a payment that confirmAlipayPayment confirms.
package com.stripe.android

interface AlipayAuthenticator {
    /** Runs the Alipay payment of [data] (blocking) and answers Alipay's result map. */
    fun onAuthenticationRequest(data: String): Map<String, String>
}
