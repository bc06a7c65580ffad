package com.galdalio.clash.util

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreferenceStoreTest {

    @Test
    fun missingKeysReadAsTheirDefaults() {
        val kv = MMKV.defaultMMKV()
        assertEquals("", CommonUtils.getMmkvString("ph_token", ""))
        assertNull(kv.decodeString("token"))
        assertEquals("Chinese-HK", kv.decodeString("languageInfo", "Chinese-HK"))
        assertFalse(kv.decodeBool("is_register", false))
        assertTrue(kv.decodeBool("is_initialization", true))
        assertEquals(0L, kv.decodeLong("vpn_valid_period"))
        assertNull(kv.decodeStringSet("router_host"))
    }

    @Test
    fun valuesSurviveANewInstanceAndAreOnDisk() {
        val kv = MMKV.defaultMMKV()
        kv.encode("ph_token", "tok-1")
        kv.encode("vpn_valid_period", 1_700_000_000_000L)
        kv.encode("connectId", 7)
        kv.encode("is_register", true)
        kv.encode("router_host", setOf("http://127.0.0.1:18080"))

        val again = MMKV.defaultMMKV()
        assertEquals("tok-1", again.decodeString("ph_token"))
        assertEquals("tok-1", CommonUtils.getMmkvString("ph_token", ""))
        assertEquals(1_700_000_000_000L, again.decodeLong("vpn_valid_period"))
        assertEquals(7, again.decodeInt("connectId"))
        assertTrue(again.decodeBool("is_register"))
        assertEquals(setOf("http://127.0.0.1:18080"), again.decodeStringSet("router_host"))

        val context: Context = RuntimeEnvironment.getApplication()
        val file = File(context.dataDir, "shared_prefs/mmkv.default.xml")
        assertTrue(file.readText().contains("tok-1"))

        again.removeValueForKey("ph_token")
        again.encode("token", null as String?)
        assertNull(MMKV.defaultMMKV().decodeString("ph_token"))
        assertEquals("", CommonUtils.getMmkvString("token", ""))
    }
}
