package com.galdalio.clash.act

import androidx.appcompat.app.AppCompatActivity

// placeholder: completed by issue 8
class ProxyModeActivity : AppCompatActivity()
