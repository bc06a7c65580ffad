/*
 * Walks the phone-binding screen through an SMS code check. A malformed number is refused with a
 * toast. A valid number starts the resend countdown and leaves a code on the server. A wrong code
 * fails, and the right code ends on the login screen with no ph_token kept.
 */
package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.act.BandPhoneActivity
import com.galdalio.clash.act.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BandPhoneActivityTest : Fixture() {
    @Test
    fun asksForAndChecksAnSmsCode() {
        signIn("binder")
        host.start(Intent(app, BandPhoneActivity::class.java).putExtra("phoneMode", true))

        host.type("et_phone_number", "2380000000")
        host.click("tv_send_sms")
        assertEquals(text(R.string.correctPhoneNumber), lastToast())
        host.type("et_phone_number", "13800000001")
        host.click("tv_send_sms")
        // The resend text's %1$d placeholder becomes \d+, so any number of remaining seconds
        // matches.
        assertTrue(waitFor { Regex(text(R.string.resend_in).replace("%1\$d", "\\d+")).containsMatchIn(host.describe()) })
        val code = server.smsCodeFor("13800000001")
        assertNotNull(code)

        host.type("et_sms_code", "000000x")
        host.click("tv_band_submit")
        assertTrue(lastToast(), waitFor { lastToast().startsWith(text(R.string.BingIngFail)) })

        host.type("et_sms_code", code!!)
        host.click("tv_band_submit")
        assertTrue(waitFor { host.activity is LoginActivity })
        assertNull(kv.decodeString("ph_token"))
    }
}
