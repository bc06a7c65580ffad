/*
 * Robolectric tests for the main screen's home page, driven through the Fixture's host, server and
 * kv. Each test first opens the main screen signed in as member1, after a notice has been set on
 * the server. Tests click views by their id names, read the page as text through host.describe,
 * and wait for asynchronous work with waitFor. The connect helper waits until the active profile
 * is imported and then runs StartClashTask itself, so the connection tests get past the expiry
 * check that the connect button applies. Tests read static state on UIMainActivity, HomeFragment
 * and ClashService to see what the screens did.
 */
package com.galdalio.clash.main

import android.content.Intent
import android.widget.TextView
import app.home.StartClashTask
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.act.BandPhoneActivity
import com.galdalio.clash.act.ChangeNodeActivity
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.fragment.NewAccFragment
import com.galdalio.clash.fragment.home.HomeFragment
import com.pelvarel.vpn.core.model.TunnelState
import com.pelvarel.vpn.service.ClashService
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The main screen's home page on an account of the backend stand-in (every one stays expired). */
class MainScreenTest : Fixture() {
    @Before
    fun open() {
        // The notice is set before openMain so that it is already on the server when the home page
        // asks for it.
        server.setNotice("Nodes are checked every day")
        openMain("member1")
    }

    /**
     * The getter reads the static activity each time, so it follows whichever main screen instance
     * is current.
     */
    private val main get() = UIMainActivity.mActivity
    private val home: HomeFragment get() = main.homeFragment!!

    @Test
    fun showsExpiryNoticeNodeAndMode() {
        // The notice arrives asynchronously, so the test waits for it and then checks the rest of
        // the page on a single snapshot.
        waitFor { host.describe().contains("Nodes are checked every day") }
        val screen = host.describe()
        assertTrue(screen, screen.contains(text(R.string.AccountExpired)))
        assertTrue(screen, screen.contains("Nodes are checked every day"))
        assertTrue(screen, screen.contains(text(R.string.AutomaticSelection)))
        assertTrue(screen, screen.contains(text(R.string.IntelligentMode)))
    }

    @Test
    fun connectAndNodeChoiceOnExpiredAccountShowTheRechargeDialog() {
        // On an expired account the connect button does not connect; it opens a recharge dialog
        // whose tv_pay_finish button starts the recharge screen, which is named only by class
        // name.
        host.click("acceleratedStartup")
        host.click("tv_pay_finish")
        assertEquals("com.galdalio.clash.act.MemberRechargeActivity",
            shadowOf(app).nextStartedActivity.component?.className)
        assertFalse(HomeFragment.clashRunning)
        assertNull(host.dialog)
        // Tapping the node row on an expired account brings back the same recharge dialog.
        host.click("llLine")
        assertNotNull(host.find("tv_pay_finish"))
    }

    /** Connects behind the expiry check: the connect task itself, once the subscription's profile is in. */
    private fun connect() {
        // waitFor returns whether the condition came true, and assertTrue turns a timeout into a
        // failure; runBlocking bridges the suspending binder query.
        assertTrue(waitFor { runBlocking { UIMainActivity.profileBinder!!.queryActive()?.imported == true } })
        home.launch { StartClashTask(false, home).execute() }
        assertTrue(waitFor { HomeFragment.clashRunning && home.connectId != -1 })
    }

    private fun mode() = runBlocking { UIMainActivity.clashBinder!!.queryTunnelState().mode }

    @Test
    fun connectTaskStartsTheServiceAndDisconnectStopsItAndAKeptGlobalModeComesBack() {
        connect()
        assertTrue(ClashService.running)
        assertTrue(host.find("acceleratedStartup")!!.isSelected)
        assertEquals(text(R.string.AccelerateSuccess), lastToast())
        // Opens the mode screen and lets it settle for 300 ms before global mode is picked.
        host.click("llIntelligentMode")
        host.run(300)
        host.click("ll_global_mode")
        assertTrue(waitFor { mode() == TunnelState.Mode.Global })

        // Tapping connect while connected asks for confirmation instead of stopping at once.
        host.click("acceleratedStartup")
        assertEquals(text(R.string.StopAccelerating), host.find("tv_sure_cancel_content").let { (it as TextView).text.toString() })
        host.click("tv_sure")
        assertTrue(waitFor { !HomeFragment.clashRunning })
        assertFalse(ClashService.running)
        assertFalse(host.find("acceleratedStartup")!!.isSelected)
        // Reconnecting must restore global mode, which shows the choice is kept across a
        // disconnect.
        connect()
        assertTrue(waitFor { mode() == TunnelState.Mode.Global })
        assertTrue(host.describe().contains(text(R.string.GlobalMode)))
    }

    @Test
    fun theHomePagesLogoutStopsTheConnectionAndItsReceiverEndsWithThePage() {
        connect()
        home.cleanUserInfo()
        assertTrue(waitFor { !ClashService.running })
        assertTrue(waitFor { host.activity !is UIMainActivity })
        // No ClashStateReceiver may stay registered once the page has ended after logout.
        assertEquals(0, shadowOf(app).registeredReceivers.count { it.broadcastReceiver is HomeFragment.ClashStateReceiver })
    }

    @Test
    fun theNodeScreensSpeedTestRunsOnTheHomePagesConnection() {
        // The flag is static and survives from test to test, so it is reset here to show that the
        // speed test relies on the home page's connection alone.
        NewAccFragment.clashRunning = false // the drawer screen's flag, kept by the process
        connect()
        host.start(Intent(app, ChangeNodeActivity::class.java), 2)
        host.click("tv_more")
        assertTrue(host.describe(), host.describe().contains("测速中"))
    }

    @Test
    fun refreshAsksTheServerAndTheExpiryStays() {
        // The refresh succeeds, but the server keeps the account expired, so the expiry text
        // remains.
        host.click("refresh_expire_iv")
        assertTrue(waitFor { lastToast() == text(R.string.SuccessfullyUpdatedUserInformation) })
        assertTrue(host.describe().contains(text(R.string.AccountExpired)))
    }

    @Test
    fun bindingOpensTheBindScreen() {
        host.click("tvBinding")
        host.click("tv_band_email")
        host.run(300)
        val bind = host.activity
        assertTrue(bind is BandPhoneActivity)
        // The default is true, so this fails both when the extra is true and when it is missing.
        assertFalse(bind!!.intent.getBooleanExtra("phoneMode", true))
    }
}
