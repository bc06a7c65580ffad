package com.galdalio.clash.webview

/** Web pay page of an order; a completed Alipay payment finishes it with result 996 (ActionRunnable kind 6). */
class BZYWebViewOtherBiLai : BZYPayWebView(14)
