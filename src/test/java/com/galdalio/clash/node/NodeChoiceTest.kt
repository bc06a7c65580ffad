package com.galdalio.clash.node

import android.content.Intent
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.act.ChangeNodeActivity
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.fragment.NewAccFragment
import com.galdalio.clash.util.startClashService
import com.pelvarel.vpn.service.ClashManager
import com.pelvarel.vpn.service.ProfileManager
import com.pelvarel.vpn.service.model.Profile
import com.pelvarel.vpn.service.store.ServiceStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The node choice, with the subscription of the backend stand-in. */
class NodeChoiceTest : Fixture() {
    private val nodes = listOf("自动选择", "[JP] 日本 01", "[US] 美国 02", "[SG] 新加坡 03", "[HK] 香港 04")

    @Before
    fun setUp() {
        val subUrl = subscription("nodes01")
        // What the splash and main screens leave behind: the node list asked for, the managers
        // bound, the subscription's profile made.
        ServiceStore(app).setTZ(true)
        UIMainActivity.subUrl = subUrl
        UIMainActivity.profileBinder = ProfileManager(app)
        UIMainActivity.clashBinder = ClashManager(app)
        runBlocking {
            val pm = ProfileManager(app)
            val uuid = pm.create(Profile.Type.Url, Conf.getClashConfName(app))
            pm.patch(uuid, Conf.getClashConfName(app), subUrl, 1800000L)
            pm.commit(uuid)
            pm.setActive(pm.queryByUUID(uuid)!!)
        }
    }

    /** Runs the screens until [text] shows (at most [millis]); answers whether it did. */
    private fun shows(text: String, millis: Long = 8000) = waitFor(millis) { host.describe().contains(text) }

    @Test
    fun theSubscriptionsNodesAreListedAndAPickedNodeGoesBack() {
        val screen = host.start(Intent(app, ChangeNodeActivity::class.java), 2)
        assertTrue(host.describe(), shows("[HK] 香港 04"))
        val shown = host.describe()
        nodes.forEach { assertTrue(shown, shown.contains(it)) }

        host.click("[US] 美国 02")
        host.run(500)
        assertTrue(screen.isFinishing)
        assertEquals(3, shadowOf(screen).resultCode)
        assertEquals("[US] 美国 02", shadowOf(screen).resultIntent.getStringExtra("select_node_name"))
        assertEquals("[US] 美国 02", kv.decodeString("node_select_name_key"))
    }

    @Test
    fun automaticSelectionAndTheSpeedTestRunOnTheRunningCore() {
        app.startClashService()
        host.run(300)
        host.start(Intent(app, ChangeNodeActivity::class.java), 2)
        assertTrue(shows("[HK] 香港 04"))

        // The speed test asks for the connection first.
        host.click("tv_more")
        host.run(200)
        assertEquals("请先开启加速后,再进行测试.", lastToast())
        NewAccFragment.clashRunning = true
        host.click("tv_more")
        assertTrue(shows("测速中", 1000))
        // The health check probes each node (none of the stand-in's servers answers) and gives the
        // label back when done.
        assertTrue(shows("线路测速", 15000))
        assertTrue(host.describe(), shows(text(R.string.node_timeout), 3000))

        // The automatic row lets the core pick the fastest node, then goes back with it.
        host.back()
        host.run(300)
        val again = host.start(Intent(app, ChangeNodeActivity::class.java), 2)
        assertTrue(shows("自动选择"))
        host.click("自动选择")
        host.run(4000)
        assertTrue(again.isFinishing)
        assertEquals("自动选择", shadowOf(again).resultIntent.getStringExtra("select_node_name"))
    }

    @Test
    fun aFetchThatTimesOutSwitchesToTheNextHostThenOffersTheHostChoice() {
        ServiceStore(app).setTZ(false) // no node list comes
        val dead = "http://127.0.0.1:1"
        kv.encode("router_host", setOf(dead, server.baseUrl()))
        kv.encode("current_host", dead)
        val screen = host.start(Intent(app, ChangeNodeActivity::class.java), 2)
        screen as ChangeNodeActivity
        screen.getNodeTimeOutNum = 1
        host.run(3000)
        assertEquals(server.baseUrl(), kv.decodeString("current_host"))
        assertTrue(host.describe(), host.describe().contains(text(R.string.restart_app_tips)))

        // Later: the fetch starts again with the new host; when that one times out too, no host is
        // left to switch to and the host choice shows.
        host.click(text(R.string.restart_later))
        screen.getNodeTimeOutNum = 1
        host.run(3000)
        assertEquals("DialogDoMainChoose", host.dialog?.javaClass?.simpleName)
    }
}
