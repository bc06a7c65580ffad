package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.R
import com.galdalio.clash.act.BandPhoneActivity
import com.galdalio.clash.start.Host
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class BandPhoneActivityTest {
    private val server = BackendServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun asksForAndChecksAnSmsCode() {
        S10.signIn(server, "binder")
        val host = Host()
        host.start(Intent(RuntimeEnvironment.getApplication(), BandPhoneActivity::class.java).putExtra("phoneMode", true))

        host.type("et_phone_number", "2380000000")
        host.click("tv_send_sms")
        assertEquals(S10.text(R.string.correctPhoneNumber), S10.lastToast())
        host.type("et_phone_number", "13800000001")
        host.click("tv_send_sms")
        S10.waitFor(host) { Regex(S10.text(R.string.resend_in).replace("%1\$d", "\\d+")).containsMatchIn(host.describe()) }
        val code = server.smsCodeFor("13800000001")
        assertNotNull(code)
        assertTrue(Regex(S10.text(R.string.resend_in).replace("%1\$d", "\\d+")).containsMatchIn(host.describe()))

        host.type("et_sms_code", "000000x")
        host.click("tv_band_submit")
        S10.waitFor(host) { S10.lastToast().startsWith(S10.text(R.string.BingIngFail)) }
        assertTrue(S10.lastToast(), S10.lastToast().startsWith(S10.text(R.string.BingIngFail)))

        host.type("et_sms_code", code!!)
        host.click("tv_band_submit")
        S10.waitFor(host) { host.activity?.javaClass?.simpleName == "LoginActivity" }
        assertEquals("com.galdalio.clash.act.LoginActivity", host.activity!!.javaClass.name)
        assertNull(MMKV.defaultMMKV().decodeString("ph_token"))
    }
}
