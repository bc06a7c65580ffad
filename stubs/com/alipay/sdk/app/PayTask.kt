// BILLING STAND-IN, not the vendor's Alipay SDK: written from the app's calls only
// (AlipayAuthHandler). There is no cashier and no payment service behind it: every payment
// answers unpaid, resultStatus "6001" (the user left the payment without paying).
// PayTask.outcome is the one switch of the billing stand-ins (the Stripe stand-in's confirm
// follows this answer too). Its default is unpaid; ONLY code among the tests may change it.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {

    /**
     * Runs the payment of [orderInfo] and blocks until it ends, like the app expects (it calls
     * this off the main thread). Answers the result map: resultStatus, memo and result.
     */
    fun payV2(orderInfo: String, showPayLoading: Boolean): Map<String, String> {
        val status = outcome
        return mapOf(
            "resultStatus" to status,
            "memo" to if (status == PAID) "" else "payment not completed",
            "result" to if (status == PAID) orderInfo else ""
        )
    }

    companion object {
        /** The resultStatus of a completed payment. */
        const val PAID = "9000"

        /** The resultStatus of a payment the user cancelled: the default answer. */
        const val UNPAID = "6001"

        /**
         * The resultStatus every payV2 answers. Default [UNPAID]; only tests may change it
         * (for example to [PAID], or "4000" for a failed order).
         */
        @Volatile
        @JvmField
        var outcome: String = UNPAID
    }
}
