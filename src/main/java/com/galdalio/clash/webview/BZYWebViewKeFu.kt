package com.galdalio.clash.webview

import androidx.appcompat.app.AppCompatActivity

// placeholder: completed by issue 10
class BZYWebViewKeFu : AppCompatActivity()
