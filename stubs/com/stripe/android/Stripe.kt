// BILLING STAND-IN, not the vendor's Stripe SDK: written from the app's calls only
// (MemberRechargeActivity, StripeProvider, StripeFactoryLambda, AlipayCheckoutCoroutine,
// StartCheckoutCoroutine). No payment service stands behind it: every payment answers unpaid.
// It has no switch of its own: confirmAlipayPayment follows the Alipay stand-in's answer, whose
// switch PayTask.outcome defaults to unpaid and only tests may change.
package com.stripe.android

import android.content.Context
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.StripeIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Stripe(context: Context, publishableKey: String)

/**
 * Confirms the payment intent of [confirmPaymentIntentParams] with Alipay: the authenticator runs
 * the Alipay payment off the main thread; only Alipay's "9000" (paid) makes the intent succeed,
 * any other answer leaves it waiting for a payment method (not paid).
 */
suspend fun Stripe.confirmAlipayPayment(
    confirmPaymentIntentParams: ConfirmPaymentIntentParams,
    authenticator: AlipayAuthenticator
): PaymentIntentResult {
    val orderInfo = "client_secret=${confirmPaymentIntentParams.clientSecret}"
    val answer = withContext(Dispatchers.IO) { authenticator.onAuthenticationRequest(orderInfo) }
    val status = if (answer["resultStatus"] == "9000") {
        StripeIntent.Status.Succeeded
    } else {
        StripeIntent.Status.RequiresPaymentMethod
    }
    return PaymentIntentResult(StripeIntent(status))
}
