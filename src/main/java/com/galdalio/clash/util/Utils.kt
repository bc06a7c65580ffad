package com.galdalio.clash.util

import android.app.ActivityManager
import android.content.Context
import android.provider.Settings
import com.tencent.mmkv.MMKV
import java.util.UUID
import kotlin.random.Random

object Utils {
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    /** Mainland mobile numbers: 11 digits, 1 then 3-9. */
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    @JvmStatic
    fun isEmail(text: String?): Boolean = text != null && EMAIL.matches(text)

    @JvmStatic
    fun isPhoneNumber(text: String?): Boolean = text != null && PHONE.matches(text)

    /** A number from [min] to [max], both included. */
    @JvmStatic
    fun generateRandomTwoDigitNumber(min: Int, max: Int): Int = Random.nextInt(min, max + 1)

    /**
     * The device's id: ANDROID_ID, or where the device has none, an id made once and kept in the
     * store ("device_unique_id").
     */
    @JvmStatic
    fun getUniqueID(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        val kv = MMKV.defaultMMKV()
        val stored = kv.decodeString("device_unique_id")
        if (!stored.isNullOrEmpty()) return stored
        val made = UUID.randomUUID().toString().replace("-", "")
        kv.encode("device_unique_id", made)
        return made
    }

    /** Whether a service of [serviceClass] of this app is running. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}
