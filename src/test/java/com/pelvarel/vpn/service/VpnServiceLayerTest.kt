/*
 * Drives the service layer against a local HTTP server that serves a two-proxy configuration at
 * /sub and answers 404 at /gone. setUp starts that server before each test, and tearDown stops it
 * and calls Clash.reset, so no loaded configuration carries into the next test. subscribe stores
 * an active URL profile fetched from /sub, and startService builds ClashService under Robolectric
 * and waits for its started broadcast. Results are read from the broadcasts that the shadow
 * application has recorded.
 */
package com.pelvarel.vpn.service

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.ResultReceiver
import com.galdalio.clash.Fixture
import com.galdalio.clash.service.ConnectionService
import com.galdalio.clash.utils.PelvarelHelper
import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.core.model.ProxySort
import com.pelvarel.vpn.core.model.TunnelState
import com.pelvarel.vpn.service.model.Profile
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
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetSocketAddress

/** The service layer the screens call: profiles from a subscription, the service, the selection. */
class VpnServiceLayerTest : Fixture() {
    private lateinit var subs: HttpServer
    private lateinit var base: String

    /**
     * Two proxies sit under one select group, and the restart test expects the second member, "日本
     * 02", to stay selected.
     */
    private fun config() = """
        mode: rule
        proxies:
          - name: "香港 01"
            type: ss
            server: 127.0.0.1
            port: 8388
            cipher: aes-128-gcm
          - name: 日本 02
            type: trojan
            server: 127.0.0.1
            port: 443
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
        // Port 0 lets the system pick a free port, which base reads back once the server has
        // started.
        subs = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        subs.createContext("/sub") { ex ->
            val body = config().toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        // A length of -1 sends the 404 with no body, so any fetch of this path fails.
        subs.createContext("/gone") { ex ->
            ex.sendResponseHeaders(404, -1)
            ex.close()
        }
        subs.start()
        base = "http://127.0.0.1:${subs.address.port}"
        ServiceStore(app).setTZ(true)
    }

    @After
    fun tearDown() {
        subs.stop(0)
        Clash.reset()
    }

    /** As the settings screen subscribes: create, activate, patch the URL, commit. */
    private fun subscribe() = runBlocking {
        val pm = ProfileManager(app)
        val uuid = pm.create(Profile.Type.Url, "clash")
        val created = pm.queryByUUID(uuid)!!
        pm.setActive(created)
        pm.patch(created.uuid, created.name, "$base/sub", 1800000L)
        pm.commit(created.uuid)
    }

    /**
     * Returns every matching broadcast sent so far, so callers compare the counts before and after
     * an action.
     */
    private fun sent(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    /** Creates the service and runs the main looper until it has broadcast one more start. */
    private fun startService(): ServiceController<ClashService> {
        // Counting first lets a second start in the same test wait for its own broadcast instead
        // of passing on the earlier one.
        val before = sent(Intents.ACTION_CLASH_STARTED).size
        val controller = Robolectric.buildService(ClashService::class.java).create()
        waitFor(5000) { sent(Intents.ACTION_CLASH_STARTED).size > before }
        return controller
    }

    @Test
    fun failedFetchLeavesTheProfilePending() {
        val pm = ProfileManager(app)
        // Commit fetches $base/gone, and the 404 must come out of runBlocking as an IOException.
        val uuid = runBlocking { pm.create(Profile.Type.Url, "broken").also { pm.patch(it, "broken", "$base/gone", 0) } }
        assertThrows(IOException::class.java) { runBlocking { pm.commit(uuid, null) } }
        val profile = runBlocking { pm.queryByUUID(uuid)!! }
        // The failed fetch must leave the profile pending and not imported, with no config file
        // written, and delete must still remove it.
        assertTrue(profile.pending && !profile.imported)
        assertFalse(ProfileFiles.configOf(app, uuid).exists())
        runBlocking { pm.delete(uuid) }
        assertNull(runBlocking { pm.queryByUUID(uuid) })
    }

    @Test
    fun theSelectionIsKeptForTheNextStartAndModeChangesAreBroadcast() {
        subscribe()
        val service = startService()
        val cm = ClashManager(app)
        runBlocking {
            // A member of the selector group is accepted, while patchSelector answers false for a
            // name outside the group.
            assertTrue(PelvarelHelper.pelvarel.selector("日本 02"))
            assertFalse(cm.patchSelector("节点选择", "nowhere"))
            // Setting Global and then Rule on the session slot must broadcast ACTION_Glo_Mode
            // twice, with mode extras true and then false.
            val session = cm.queryOverride(Clash.OverrideSlot.Session).apply { mode = TunnelState.Mode.Global }
            cm.patchOverride(Clash.OverrideSlot.Session, session)
            session.mode = TunnelState.Mode.Rule
            cm.patchOverride(Clash.OverrideSlot.Session, session)
        }
        assertEquals(listOf(true, false), sent(Intents.ACTION_Glo_Mode).map { it.getBooleanExtra("mode", false) })
        // After destroy and a fresh start, the reloaded group must still report "日本 02" as now.
        service.destroy()
        startService()
        assertEquals("日本 02", runBlocking { cm.queryProxyGroup("节点选择", ProxySort.Default).now })
    }

    @Test
    fun connectionServiceReportsWhileItRuns() {
        val reports = ArrayList<String?>()
        // With a null handler, ResultReceiver calls onReceiveResult directly on the sending
        // thread, so reports grows the moment the service sends.
        val receiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                reports.add(resultData.getString("data"))
            }
        }
        val intent = Intent(app, ConnectionService::class.java).putExtra("receiver", receiver)
        val service = Robolectric.buildService(ConnectionService::class.java, intent).create().startCommand(0, 1)
        // There is one report once the main looper idles after start and one more after
        // REPORT_INTERVAL of looper time. None come after destroy, so the service must stop its
        // repeating report when it is destroyed.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, reports.size)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ConnectionService.REPORT_INTERVAL))
        assertEquals(2, reports.size)
        service.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ConnectionService.REPORT_INTERVAL))
        assertEquals(2, reports.size)
    }
}
