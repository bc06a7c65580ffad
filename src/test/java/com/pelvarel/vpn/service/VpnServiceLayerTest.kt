package com.pelvarel.vpn.service

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.ResultReceiver
import com.galdalio.clash.service.ConnectionService
import com.galdalio.clash.util.startClashService
import com.galdalio.clash.util.stopClashService
import com.galdalio.clash.utils.AutoSelectNode
import com.galdalio.clash.utils.PelvarelHelper
import com.google.gson.JsonParser
import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.core.model.FetchStatus
import com.pelvarel.vpn.core.model.Proxy
import com.pelvarel.vpn.core.model.ProxySort
import com.pelvarel.vpn.core.model.TunnelState
import com.pelvarel.vpn.service.model.Profile
import com.pelvarel.vpn.service.remote.IFetchObserver
import com.pelvarel.vpn.service.remote.wrap
import com.pelvarel.vpn.service.store.ServiceStore
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class VpnServiceLayerTest {
    private lateinit var app: Application
    private lateinit var server: HttpServer
    private lateinit var reachable: ServerSocket
    private var closedPort = 0
    private lateinit var base: String

    private fun config() = """
        mode: rule
        proxies:
          - name: "香港 01"
            type: ss
            server: 127.0.0.1
            port: ${reachable.localPort}   # a server that answers
            cipher: aes-128-gcm
          - name: 日本 02
            type: trojan
            server: 127.0.0.1
            port: $closedPort
        proxy-groups:
          - name: 节点选择
            type: select
            proxies:
              - 香港 01
              - 日本 02
        rules:
          - MATCH,节点选择
    """.trimIndent()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        reachable = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        closedPort = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { it.localPort }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/sub") { ex ->
            val body = config().toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.createContext("/gone") { ex ->
            ex.sendResponseHeaders(404, -1)
            ex.close()
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
        ServiceStore(app).setTZ(true)
    }

    @After
    fun tearDown() {
        server.stop(0)
        reachable.close()
        Clash.reset()
    }

    /** As the settings screen subscribes: create, activate, patch the URL, commit. */
    private fun subscribe(statuses: MutableList<FetchStatus> = ArrayList()): UUID = runBlocking {
        val pm = ProfileManager(app)
        val uuid = pm.create(Profile.Type.Url, "clash")
        val created = pm.queryByUUID(uuid)!!
        pm.setActive(created)
        pm.patch(created.uuid, created.name, "$base/sub", 1800000L)
        pm.commit(created.uuid, object : IFetchObserver {
            override fun updateStatus(status: FetchStatus) {
                statuses.add(status)
            }
        })
        uuid
    }

    private fun sent(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    /** Creates the service and runs the main looper until it has broadcast one more start. */
    private fun startService(): ServiceController<ClashService> {
        val before = sent(Intents.ACTION_CLASH_STARTED).size
        val controller = Robolectric.buildService(ClashService::class.java).create()
        repeat(500) {
            if (sent(Intents.ACTION_CLASH_STARTED).size > before) return controller
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return controller
    }

    @Test
    fun subscriptionYieldsTheNodeList() {
        val statuses = ArrayList<FetchStatus>()
        val uuid = subscribe(statuses)
        val active = runBlocking { ProfileManager(app).queryActive()!! }
        assertEquals(uuid, active.uuid)
        assertTrue(active.imported && !active.pending)
        assertEquals("$base/sub", active.source)
        assertTrue(runBlocking { ProfileManager(app).queryAll() }.any { it.uuid == uuid })
        assertEquals(FetchStatus.Action.Done, statuses.last().action)

        assertEquals(1, sent(Intents.ACTION_NODE_LIST).size)
        // What the node screen reads: a JSON array of JSON strings, one node each.
        val nodes = JsonParser.parseString(ServiceStore(app).getNodes()).asJsonArray
            .map { JsonParser.parseString(it.asString).asJsonObject }
        assertEquals(listOf("香港 01", "日本 02"), nodes.map { it["name"].asString })
        assertEquals(reachable.localPort, nodes[0]["port"].asInt)
    }

    @Test
    fun failedFetchLeavesTheProfilePending() {
        val pm = ProfileManager(app)
        val uuid = runBlocking { pm.create(Profile.Type.Url, "broken").also { pm.patch(it, "broken", "$base/gone", 0) } }
        assertThrows(IOException::class.java) { runBlocking { pm.commit(uuid, null) } }
        val profile = runBlocking { pm.queryByUUID(uuid)!! }
        assertTrue(profile.pending && !profile.imported)
        assertFalse(ProfileFiles.configOf(app, uuid).exists())
        runBlocking { pm.delete(uuid) }
        assertNull(runBlocking { pm.queryByUUID(uuid) })
    }

    @Test
    fun selectionAndModeChangeWhatTheManagerAnswers() {
        subscribe()
        val service = startService()
        val cm = ClashManager(app).wrap()
        val group = "节点选择"
        runBlocking {
            assertEquals(TunnelState.Mode.Rule, cm.queryTunnelState().mode)
            assertEquals(listOf(group), cm.queryProxyGroupNames(false))
            assertEquals("香港 01", cm.queryProxyGroup(group, ProxySort.Default).now)
            assertTrue(PelvarelHelper.pelvarel.selector("日本 02"))
            assertFalse(cm.patchSelector(group, "nowhere"))
            assertEquals("日本 02", cm.queryProxyGroup(group, ProxySort.Default).now)

            val session = cm.queryOverride(Clash.OverrideSlot.Session).apply { mode = TunnelState.Mode.Global }
            cm.patchOverride(Clash.OverrideSlot.Session, session)
            assertEquals(TunnelState.Mode.Global, cm.queryTunnelState().mode)
            assertEquals("GLOBAL", cm.queryProxyGroupNames(false)[0])
            assertTrue(cm.patchSelector("GLOBAL", "香港 01"))
            assertEquals("香港 01", cm.queryProxyGroup("GLOBAL", ProxySort.Default).now)

            session.mode = TunnelState.Mode.Rule
            cm.patchOverride(Clash.OverrideSlot.Session, session)
            assertEquals(listOf(group), cm.queryProxyGroupNames(false))
        }
        assertEquals(listOf(true, false), sent(Intents.ACTION_Glo_Mode).map { it.getBooleanExtra("mode", false) })

        // The selection is kept for the profile and comes back with the next start.
        service.destroy()
        val restarted = startService()
        assertEquals("日本 02", runBlocking { cm.queryProxyGroup(group, ProxySort.Default).now })

        // Health check: the closed port fails, so the answering server is the fastest.
        assertEquals("香港 01", runBlocking { AutoSelectNode.selectFastestNowServer() })
        val proxies = runBlocking { cm.queryProxyGroup(group, ProxySort.Delay).proxies }
        assertEquals(listOf("香港 01", "日本 02"), proxies.map { it.name })
        assertEquals(Proxy.DELAY_FAILED, proxies[1].delay)
        assertTrue(proxies[0].delay in 1 until Proxy.DELAY_FAILED)
        restarted.destroy()
    }

    @Test
    fun startAndStopSendTheirBroadcasts() {
        subscribe()
        assertNull(app.startClashService())
        assertEquals(ClashService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val service = startService()
        assertEquals(1, sent(Intents.ACTION_CLASH_STARTED).size)

        app.stopClashService()
        assertEquals(1, sent(Intents.ACTION_CLASH_REQUEST_STOP).size)
        assertEquals(ClashService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertEquals(1, sent(Intents.ACTION_CLASH_STOPPED).size)
        assertTrue(Clash.queryGroupNames(false).isEmpty())
    }

    @Test
    fun connectionServiceReportsWhileItRuns() {
        val reports = ArrayList<String?>()
        val receiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                reports.add(resultData.getString("data"))
            }
        }
        val intent = Intent(app, ConnectionService::class.java).putExtra("receiver", receiver)
        val service = Robolectric.buildService(ConnectionService::class.java, intent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, reports.size)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ConnectionService.REPORT_INTERVAL))
        assertEquals(2, reports.size)
        service.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ConnectionService.REPORT_INTERVAL))
        assertEquals(2, reports.size)
    }
}
