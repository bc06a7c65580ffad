package com.galdalio.clash.webview

import app.adapter.TaggedCallbackAdapter
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel

/**
 * A pay page: an Alipay address is paid through Alipay off the main thread, and the result goes to
 * TaggedCallbackAdapter(this, payKind), which hands it to the page's ActionRunnable.
 */
abstract class BZYPayWebView(private val payKind: Int) : BZYWebViewBase() {

    override fun payWithAlipay(url: String): Boolean {
        if (!url.startsWith("alipays:") && !url.contains("alipay")) return false
        val callback = TaggedCallbackAdapter(this, payKind)
        Thread {
            val result = PayTask(this).payV2(url, true)
            callback.onPayResult(H5PayResultModel(result["resultStatus"].orEmpty(), url))
        }.start()
        return true
    }
}
