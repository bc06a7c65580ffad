package com.galdalio.clash.conf

import android.content.Context
import com.galdalio.clash.R
import com.galdalio.clash.app.MainApplication

object Conf {
    const val TAG = "ClashConf"

    /** Name of the profile that holds the app's subscription (string resource clash_conf_name). */
    @JvmStatic
    fun getClashConfName(context: Context?): String =
        (context ?: MainApplication.getApp()).getString(R.string.clash_conf_name)
}
