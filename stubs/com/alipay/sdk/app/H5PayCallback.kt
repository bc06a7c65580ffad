// BILLING STAND-IN, not the vendor's Alipay SDK: the callback type the app implements
// (TaggedCallbackAdapter) to receive the result of an Alipay payment started from a web page.
package com.alipay.sdk.app

import com.alipay.sdk.util.H5PayResultModel

interface H5PayCallback {
    fun onPayResult(resultModel: H5PayResultModel)
}
