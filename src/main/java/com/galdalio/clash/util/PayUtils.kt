/*
 * Checks whether the Alipay app is installed by looking up its package, and passes the email and
 * phone-number checks on to Utils.
 */
package com.galdalio.clash.util

import android.content.Context
import android.content.pm.PackageManager

object PayUtils {
    private const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"

    @JvmStatic
    fun isAlipayInstalled(context: Context): Boolean = try {
        // The lookup throws when the package is absent, so reaching the next line means installed.
        context.packageManager.getPackageInfo(ALIPAY_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun isEmail(text: String?): Boolean = Utils.isEmail(text)

    @JvmStatic
    fun isPhoneNumber(text: String?): Boolean = Utils.isPhoneNumber(text)
}
