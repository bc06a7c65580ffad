package com.galdalio.clash.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseNotTitleActivity

/** A page shown in the app: the address comes as the intent extra "url". */
abstract class BZYWebViewBase : BaseNotTitleActivity() {
    lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bzy_webview_layout)
        webView = findViewById(R.id.webView)
        findViewById<View>(R.id.ivBack).setOnClickListener(backListener())
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                payWithAlipay(request.url.toString())
        }
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }

    open fun backListener(): View.OnClickListener = View.OnClickListener { finish() }

    /** True when the page pays [url] itself (an Alipay address on a pay page); the page then stays. */
    open fun payWithAlipay(url: String): Boolean = false
}
