package com.galdalio.clash.webview

/** Pay page; a completed Alipay payment finishes it with result 2 (ActionRunnable kind 4). */
class BZYWebViewActivity : BZYPayWebView(12) {
    var isPayed = false
}
