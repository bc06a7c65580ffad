package com.pelvarel.vpn.service

import android.content.Context

/** The application context of the service layer; every manager and the service attach it. */
object ServiceContext {
    @Volatile
    private var context: Context? = null

    val application: Context
        get() = context ?: throw IllegalStateException("no manager or service has attached the context")

    val isAttached: Boolean
        get() = context != null

    fun attach(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
