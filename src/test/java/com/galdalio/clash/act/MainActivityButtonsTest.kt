package com.galdalio.clash.act

import android.content.Intent
import com.galdalio.clash.start.Host
import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.core.model.TunnelState
import com.pelvarel.vpn.service.ClashService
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
import org.robolectric.shadows.ShadowLog
import standin.backend.BackendServer

/** MainActivity's buttons, each a MainClickListener id, run their call on the VPN layer and log it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityButtonsTest {
    private lateinit var server: BackendServer
    private val host = Host()

    @Before
    fun start() {
        ShadowLog.stream = System.out
        server = BackendServer.start(0)
        val api = S11Session.signIn(server, "bench1")
        val kv = MMKV.defaultMMKV()
        val sub = runBlocking {
            api.getAirportNode(mapOf("phoneNumber" to "bench1", "phToken" to kv.decodeString("ph_token")))
        }
        kv.encode("PROFILE_SUB_URL", sub.data)
        host.start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
    }

    @After
    fun stop() {
        RuntimeEnvironment.getApplication().stopService(Intent(RuntimeEnvironment.getApplication(), ClashService::class.java))
        host.run(200)
        server.stop()
    }

    /** Clicks [id] and returns the log, once it holds [expect] (or after 10 s). */
    private fun press(id: String, expect: String): String {
        ShadowLog.clear()
        assertTrue(host.click(id))
        var logs = ""
        for (i in 0 until 50) {
            host.run(200)
            logs = ShadowLog.getLogs().joinToString("\n") { it.msg }
            if (logs.contains(expect)) break
        }
        return logs
    }

    @Test
    fun eachButtonRunsItsCallAndLogsTheAnswer() {
        val main = host.activity as MainActivity
        val created = press("btn_create_by_url", " active")
        assertTrue(created, created.contains(" active"))
        val started = press("btn_start_clash", "ClashService loaded")
        assertTrue(started, started.contains("startClash: true"))
        assertTrue(ClashService.running)
        val names = press("btn_provider_log", "queryProviders2: ")
        assertTrue(names, names.contains("queryProxy: names==>[\"Proxy\"") && names.contains("queryProviders2: "))
        val profiles = press("btn_query_profiles", "state==>")
        assertTrue(profiles, profiles.contains("fetch: 2") && profiles.contains("actname==>"))
        fun mode() = runBlocking { main.clashManager!!.queryOverride(Clash.OverrideSlot.Session).mode }
        press("btn_rule_mode", "state==>")
        repeat(25) { if (mode() != TunnelState.Mode.Rule) host.run(200) }
        assertEquals(TunnelState.Mode.Rule, mode())
        press("btn_global_mode", "")
        repeat(25) { if (mode() != TunnelState.Mode.Global) host.run(200) }
        assertEquals(TunnelState.Mode.Global, mode())
        assertTrue(press("btn_proxy_group", "list==>").contains("list==>"))
    }
}
