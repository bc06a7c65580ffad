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

    private fun press(id: String, wait: Long = 800): String {
        ShadowLog.clear()
        assertTrue(host.click(id))
        host.run(wait)
        return ShadowLog.getLogs().joinToString("\n") { it.msg }
    }

    @Test
    fun eachButtonRunsItsCallAndLogsTheAnswer() {
        val main = host.activity as MainActivity
        val created = press("btn_create_by_url", 2500)
        assertTrue(created, created.contains("createByUrl: ") && !created.contains("failed"))
        val started = press("btn_start_clash", 1500)
        assertTrue(started, started.contains("startClash: true"))
        assertTrue(ClashService.running)
        val names = press("btn_provider_log")
        assertTrue(names, names.contains("queryProxy: names==>[\"Proxy\"") && names.contains("queryProviders2: "))
        val profiles = press("btn_query_profiles")
        assertTrue(profiles, profiles.contains("fetch: 2") && profiles.contains("actname==>"))
        press("btn_rule_mode")
        assertEquals(TunnelState.Mode.Rule, runBlocking { main.clashManager!!.queryOverride(Clash.OverrideSlot.Session).mode })
        press("btn_global_mode", 1200)
        assertEquals(TunnelState.Mode.Global, runBlocking { main.clashManager!!.queryOverride(Clash.OverrideSlot.Session).mode })
        assertTrue(press("btn_proxy_group").contains("list==>"))
    }
}
