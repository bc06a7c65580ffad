package com.galdalio.clash.base

import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** switchServer2 walks the kept hosts once, in sorted order, and stops at the last. */
@RunWith(RobolectricTestRunner::class)
class SwitchServerTest {
    @Test
    fun movesToTheNextKeptHostUntilTheLast() {
        val kv = MMKV.defaultMMKV()
        kv.encode("router_host", setOf("http://h2", "http://h1", "http://h3"))
        kv.encode("current_host", "http://h1")
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        assertTrue(activity.switchServer2())
        assertEquals("http://h2", kv.decodeString("current_host"))
        assertTrue(activity.switchServer2())
        assertFalse(activity.switchServer2())
        assertEquals("http://h3", kv.decodeString("current_host"))
    }
}
