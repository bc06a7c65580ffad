/*
 * Tests the password change screen's input checks and its round trip to the server. A blank form
 * shows the prompt for the old password, and an unchanged or too-short new password gets its own
 * toast. A good new password is accepted, after which the server's login answers differ for the
 * new and the old password.
 */
package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.act.ChangePwdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ChangePwdActivityTest : Fixture() {
    @Test
    fun refusesBlankSameAndShortPasswordsAndChangesAGoodOne() {
        signIn("pat", "old-pw1")
        host.start(Intent(app, ChangePwdActivity::class.java))

        host.click("tv_change_pwd")
        assertTrue(host.describe().contains(text(R.string.please_input_original_password)))
        host.type("et_old_password", "old-pw1")
        host.type("et_new_password", "old-pw1")
        host.click("tv_change_pwd")
        assertEquals(text(R.string.PasswordSame), lastToast())
        host.type("et_new_password", "abc")
        host.click("tv_change_pwd")
        assertEquals(text(R.string.PasswordLength), lastToast())

        host.type("et_new_password", "new-pw2")
        host.click("tv_change_pwd")
        assertTrue(waitFor { lastToast() == text(R.string.PasswordChangedSuccessfully) })
        assertEquals("1000", login("pat", "new-pw2").code)
        assertEquals("1001", login("pat", "old-pw1").code)
        // another tap is answered once, with its own answer
        val shown = ShadowToast.shownToastCount()
        host.click("tv_change_pwd")
        assertTrue(waitFor { lastToast().startsWith(text(R.string.PasswordModificationFailed)) })
        host.run(300)
        assertEquals(shown + 1, ShadowToast.shownToastCount())
    }
}
