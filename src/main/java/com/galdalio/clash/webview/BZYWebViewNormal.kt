package com.galdalio.clash.webview

import android.view.View
import app.ui.handler.MultiClickListener

/** A plain page; back steps through its history first (MultiClickListener type 9). */
class BZYWebViewNormal : BZYWebViewBase() {
    override fun backListener(): View.OnClickListener = MultiClickListener(this, 9)
}
