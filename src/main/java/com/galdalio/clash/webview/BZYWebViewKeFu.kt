package com.galdalio.clash.webview

import com.galdalio.clash.base.BaseActivity

// placeholder: completed by issue 10
class BZYWebViewKeFu : BaseActivity()
