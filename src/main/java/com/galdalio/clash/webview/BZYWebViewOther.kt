package com.galdalio.clash.webview

/** Pay page; a completed Alipay payment finishes it with result 1001 (ActionRunnable kind 5). */
class BZYWebViewOther : BZYPayWebView(13)
