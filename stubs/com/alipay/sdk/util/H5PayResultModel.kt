// BILLING STAND-IN, not the vendor's Alipay SDK: the result an H5PayCallback receives, with the
// two values the app reads (TaggedCallbackAdapter, ActionRunnable).
package com.alipay.sdk.util

/** [resultCode] is the payment's resultStatus ("9000" paid, "6001" cancelled, ...). */
class H5PayResultModel(val resultCode: String, val returnUrl: String)
