package com.galdalio.clash.util

import android.app.Application
import android.content.res.Resources
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.view.RxToast
import com.tencent.mmkv.MMKV

/**
 * The one place for the small helpers the screens call under several names: the application, a
 * stored string, and a string resource shown as a toast of a kind. The middle argument of the
 * toast helpers is the name of the expression the callers pass along with the resource id; only
 * the id is shown.
 */
object CommonUtils {
    /** 6 to 16 letters or digits. */
    private val USERNAME = Regex("^[A-Za-z0-9]{6,16}$")

    @JvmStatic
    fun getApp(): Application = MainApplication.getApp()

    @JvmStatic
    fun checkUsername(username: String): Boolean = USERNAME.matches(username)

    /** The string stored under [key], or [defaultValue] when none is stored. */
    @JvmStatic
    fun getMmkvString(key: String, defaultValue: String): String =
        MMKV.defaultMMKV().decodeString(key, defaultValue) ?: defaultValue

    /** Shows the string [id] as an information toast. */
    @JvmStatic
    fun showToast(res: Resources, name: String, id: Int) = RxToast.info(res.getString(id))

    @JvmStatic
    fun showErrorToast(res: Resources, name: String, id: Int) = RxToast.error(res.getString(id))

    @JvmStatic
    fun showSuccessToast(res: Resources, name: String, id: Int) = RxToast.success(res.getString(id))
}

/** This text followed by [other]. */
fun String.mergeStr(other: String?): String = this + (other ?: "")
