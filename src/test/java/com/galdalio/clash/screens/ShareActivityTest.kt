package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.act.ShareActivity
import com.galdalio.clash.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {
    private val server = BackendServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun showsTheShareTextAndLinkAndHandsThemToAChooser() {
        S10.signIn(server, "sharer")
        val app = RuntimeEnvironment.getApplication()
        val host = Host()
        host.start(Intent(app, ShareActivity::class.java))
        S10.waitFor(host) { host.find("tv_share_btn") != null }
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
