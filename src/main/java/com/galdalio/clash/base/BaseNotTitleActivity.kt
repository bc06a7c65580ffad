package com.galdalio.clash.base

import android.os.Bundle

/** A screen without the action bar: its layout draws everything itself. */
open class BaseNotTitleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
    }
}
