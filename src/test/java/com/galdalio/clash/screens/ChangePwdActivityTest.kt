package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.R
import com.galdalio.clash.act.ChangePwdActivity
import com.galdalio.clash.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class ChangePwdActivityTest {
    private val server = BackendServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun refusesBlankSameAndShortPasswordsAndChangesAGoodOne() {
        S10.signIn(server, "pat", "old-pw1")
        val host = Host()
        host.start(Intent(RuntimeEnvironment.getApplication(), ChangePwdActivity::class.java))

        host.click("tv_change_pwd")
        assertTrue(host.describe().contains(S10.text(R.string.please_input_original_password)))
        host.type("et_old_password", "old-pw1")
        host.type("et_new_password", "old-pw1")
        host.click("tv_change_pwd")
        assertEquals(S10.text(R.string.PasswordSame), S10.lastToast())
        host.type("et_new_password", "abc")
        host.click("tv_change_pwd")
        assertEquals(S10.text(R.string.PasswordLength), S10.lastToast())

        host.type("et_new_password", "new-pw2")
        host.click("tv_change_pwd")
        S10.waitFor(host) { S10.lastToast() == S10.text(R.string.PasswordChangedSuccessfully) }
        assertEquals(S10.text(R.string.PasswordChangedSuccessfully), S10.lastToast())
        assertEquals("1000", S10.login(server, "pat", "new-pw2").code)
        assertEquals("1001", S10.login(server, "pat", "old-pw1").code)
    }
}
