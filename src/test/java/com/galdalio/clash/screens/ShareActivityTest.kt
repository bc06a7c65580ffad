/*
 * Checks the share screen while signed in. Once its button shows, the screen holds the share text
 * and an invite link on the server's address. Tapping the button starts a chooser that wraps an
 * ACTION_SEND intent whose text carries the same link.
 */
package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.Fixture
import com.galdalio.clash.act.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ShareActivityTest : Fixture() {
    @Test
    fun showsTheShareTextAndLinkAndHandsThemToAChooser() {
        signIn("sharer")
        host.start(Intent(app, ShareActivity::class.java))
        assertTrue(waitFor { host.find("tv_share_btn") != null })
        val screen = host.describe()
        assertTrue(screen, screen.contains("Share your invitation code"))
        assertTrue(screen, screen.contains(server.baseUrl() + "/invite/"))

        host.click("tv_share_btn")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(server.baseUrl() + "/invite/"))
    }
}
