package com.galdalio.clash.main

import android.content.Intent
import android.view.View
import app.home.StartClashTask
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's home page on an account of the backend stand-in (every one stays expired). */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var f: MainFixture

    @Before
    fun open() {
        f = MainFixture()
        f.server.setNotice("Nodes are checked every day")
        f.open()
    }

    @After
    fun close() = f.close()

    private val home: HomeFragment get() = f.main.homeFragment!!

    @Test
    fun showsExpiryNoticeNodeAndMode() {
        f.waitFor { f.host.describe().contains("Nodes are checked every day") }
        val screen = f.host.describe()
        assertTrue(screen, screen.contains(f.string(R.string.AccountExpired)))
        assertTrue(screen, screen.contains("Nodes are checked every day"))
        assertTrue(screen, screen.contains(f.string(R.string.AutomaticSelection)))
        assertTrue(screen, screen.contains(f.string(R.string.IntelligentMode)))
    }

    @Test
    fun connectOnExpiredAccountShowsTheRechargeDialog() {
        f.host.click("acceleratedStartup")
        assertNotNull(f.host.find("tv_pay_finish"))
        f.host.click("tv_pay_finish")
        assertEquals("com.galdalio.clash.act.MemberRechargeActivity",
            shadowOf(f.app).nextStartedActivity.component?.className)
        assertFalse(HomeFragment.clashRunning)
    }

    @Test
    fun nodeChoiceOnExpiredAccountShowsTheRechargeDialog() {
        f.host.click("llLine")
        assertNotNull(f.host.find("tv_pay_finish"))
    }

    @Test
    fun connectTaskStartsTheServiceAndDisconnectStopsIt() {
        // behind the expiry check: the connect task itself, once the subscription's profile is in
        assertTrue(f.waitFor { runBlocking { UIMainActivity.profileBinder!!.queryActive()?.imported == true } })
        home.launch { StartClashTask(false, home).execute() }
        assertTrue(f.waitFor { HomeFragment.clashRunning && home.connectId != -1 })
        assertTrue(ClashService.running)
        assertTrue(f.host.find("acceleratedStartup")!!.isSelected)
        assertEquals(f.string(R.string.AccelerateSuccess), f.toast())

        f.host.click("acceleratedStartup")
        assertEquals(f.string(R.string.StopAccelerating), f.host.find("tv_sure_cancel_content").let { (it as android.widget.TextView).text.toString() })
        f.host.click("tv_sure")
        assertTrue(f.waitFor { !HomeFragment.clashRunning })
        assertFalse(ClashService.running)
        assertFalse(f.host.find("acceleratedStartup")!!.isSelected)
    }

    /** Connects behind the expiry check: the connect task itself, once the subscription's profile is in. */
    private fun connect() {
        assertTrue(f.waitFor { runBlocking { UIMainActivity.profileBinder!!.queryActive()?.imported == true } })
        home.launch { StartClashTask(false, home).execute() }
        assertTrue(f.waitFor { HomeFragment.clashRunning })
    }

    private fun mode() = runBlocking { UIMainActivity.clashBinder!!.queryTunnelState().mode }

    @Test
    fun aKeptGlobalModeIsTheEnginesModeAfterAReconnect() {
        connect()
        f.host.click("llIntelligentMode")
        f.host.run(300)
        f.host.click("ll_global_mode")
        assertTrue(f.waitFor { mode() == TunnelState.Mode.Global })
        f.host.click("acceleratedStartup")
        f.host.click("tv_sure")
        assertTrue(f.waitFor { !HomeFragment.clashRunning })
        connect()
        assertTrue(f.waitFor(10000) { mode() == TunnelState.Mode.Global })
        assertTrue(f.host.describe().contains(f.string(R.string.GlobalMode)))
    }

    @Test
    fun theNodeScreensSpeedTestRunsOnTheHomePagesConnection() {
        NewAccFragment.clashRunning = false // the drawer screen's flag, kept by the process
        connect()
        f.host.start(Intent(f.app, ChangeNodeActivity::class.java), 2)
        f.host.click("tv_more")
        assertTrue(f.host.describe(), f.host.describe().contains("测速中"))
    }

    @Test
    fun refreshAsksTheServerAndTheExpiryStays() {
        f.host.click("refresh_expire_iv")
        assertTrue(f.waitFor { f.toast() == f.string(R.string.SuccessfullyUpdatedUserInformation) })
        assertTrue(f.host.describe().contains(f.string(R.string.AccountExpired)))
    }

    @Test
    fun bindingOpensTheBindScreen() {
        f.host.click("tvBinding")
        f.host.click("tv_band_email")
        f.host.run(300)
        val bind = f.host.activity
        assertTrue(bind is BandPhoneActivity)
        assertFalse(bind!!.intent.getBooleanExtra("phoneMode", true))
    }

    @Test
    fun bottomNavigationSwitchesPages() {
        f.host.click("navigation_setting")
        f.host.run(300)
        assertEquals(View.VISIBLE, f.host.find("clExit")?.visibility)
        assertNotEquals(null, f.main.settingFragment)
        f.host.click("navigation_home")
        f.host.run(300)
        assertNotNull(f.host.find("acceleratedStartup"))
    }
}
