package com.galdalio.clash.webview

import android.os.Bundle
import android.view.View
import app.ui.handler.MultiClickListener
import com.galdalio.clash.R

/**
 * The customer service page as the settings, the home screen and the drawer open it: the
 * customer service web view, its back button going through MultiClickListener.
 */
class BZYWebViewKeFu : CustomerServiceWebView() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.aiBack).setOnClickListener(MultiClickListener(this, 8))
    }
}
