package com.galdalio.clash.node

import android.content.Intent
import android.widget.TextView
import com.galdalio.clash.R
import com.galdalio.clash.act.ChangeNodeActivity
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.fragment.NewAccFragment
import com.galdalio.clash.node.Screens.subscription
import com.galdalio.clash.node.Screens.waitFor
import com.galdalio.clash.start.Host
import com.galdalio.clash.util.startClashService
import com.pelvarel.vpn.service.ClashManager
import com.pelvarel.vpn.service.ProfileManager
import com.pelvarel.vpn.service.model.Profile
import com.pelvarel.vpn.service.store.ServiceStore
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer

/** Job 7: the node choice, with the subscription of the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NodeChoiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nodes = listOf("自动选择", "[JP] 日本 01", "[US] 美国 02", "[SG] 新加坡 03", "[HK] 香港 04")
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        MMKV.defaultMMKV().encode("current_host", server.baseUrl())
        val subUrl = subscription(server)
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

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun theSubscriptionsNodesAreListedAndAPickedNodeGoesBack() {
        val host = Host()
        val screen = host.start(Intent(app, ChangeNodeActivity::class.java), 2)
        assertTrue(host.describe(), host.waitFor("[HK] 香港 04"))
        val shown = host.describe()
        nodes.forEach { assertTrue(shown, shown.contains(it)) }

        host.click("[US] 美国 02")
        host.run(500)
        assertTrue(screen.isFinishing)
        assertEquals(3, shadowOf(screen).resultCode)
        assertEquals("[US] 美国 02", shadowOf(screen).resultIntent.getStringExtra("select_node_name"))
        assertEquals("[US] 美国 02", MMKV.defaultMMKV().decodeString("node_select_name_key"))
    }

    @Test
    fun automaticSelectionAndTheSpeedTestRunOnTheRunningCore() {
        app.startClashService()
        val host = Host()
        host.run(300)
        host.start(Intent(app, ChangeNodeActivity::class.java), 2)
        assertTrue(host.waitFor("[HK] 香港 04"))

        // The speed test asks for the connection first.
        host.click("tv_more")
        host.run(200)
        assertEquals("请先开启加速后,再进行测试.", (ShadowToast.getLatestToast().view as TextView).text)
        NewAccFragment.clashRunning = true
        host.click("tv_more")
        assertTrue(host.waitFor("测速中", 1000))
        // The health check probes each node (none of the stand-in's servers answers) and gives the
        // label back when done.
        assertTrue(host.waitFor("线路测速", 15000))
        assertTrue(host.describe(), host.waitFor(app.getString(R.string.node_timeout), 3000))

        // The automatic row lets the core pick the fastest node, then goes back with it.
        host.back()
        host.run(300)
        val again = host.start(Intent(app, ChangeNodeActivity::class.java), 2)
        assertTrue(host.waitFor("自动选择"))
        host.click("自动选择")
        host.run(4000)
        assertTrue(again.isFinishing)
        assertEquals("自动选择", shadowOf(again).resultIntent.getStringExtra("select_node_name"))
    }

    @Test
    fun aFetchThatTimesOutSwitchesToTheNextHostThenOffersTheHostChoice() {
        ServiceStore(app).setTZ(false) // no node list comes
        val dead = "http://127.0.0.1:1"
        MMKV.defaultMMKV().encode("router_host", setOf(dead, server.baseUrl()))
        MMKV.defaultMMKV().encode("current_host", dead)
        val host = Host()
        val screen = host.start(Intent(app, ChangeNodeActivity::class.java), 2)
        screen as ChangeNodeActivity
        screen.getNodeTimeOutNum = 1
        host.run(3000)
        assertEquals(server.baseUrl(), MMKV.defaultMMKV().decodeString("current_host"))
        assertTrue(host.describe(), host.describe().contains(app.getString(R.string.restart_app_tips)))

        // Later: the fetch starts again with the new host; when that one times out too, no host is
        // left to switch to and the host choice shows.
        host.click(app.getString(R.string.restart_later))
        screen.getNodeTimeOutNum = 1
        host.run(3000)
        assertEquals("DialogDoMainChoose", host.dialog?.javaClass?.simpleName)
    }
}
