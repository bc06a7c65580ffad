/*
 * Signs an account in, stores its subscription address as the profile URL, and clicks
 * MainActivity's buttons in order. After each click it polls until the effect shows: the profile
 * manager's active profile, the service's running flag, or the tunnel mode. The service is stopped
 * after each test so its running state does not carry over.
 */
package com.galdalio.clash.act

import android.content.Intent
import com.galdalio.clash.Fixture
import com.pelvarel.vpn.core.model.TunnelState
import com.pelvarel.vpn.service.ClashService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * MainActivity's buttons, each a MainClickListener id, change the VPN layer: the profile, the
 * service, the engine's mode (the query buttons only log what they read).
 */
class MainActivityButtonsTest : Fixture() {
    @After
    fun stop() {
        app.stopService(Intent(app, ClashService::class.java))
        // 200 ms of looper time lets the stop take effect before the next test.
        host.run(200)
    }

    @Test
    fun buttonsMakeTheProfileStartTheServiceAndSetTheMode() {
        val sub = subscription("bench1")
        kv.encode("PROFILE_SUB_URL", sub)
        val main = host.start(Intent(app, MainActivity::class.java)) as MainActivity
        host.click("btn_create_by_url")
        // The active profile's source is compared with the stored address, so a profile made from
        // anything else fails.
        assertTrue(waitFor { runBlocking { main.profileManager!!.queryActive() }?.source == sub })
        host.click("btn_start_clash")
        assertTrue(waitFor { ClashService.running })
        fun mode() = runBlocking { main.clashManager!!.queryTunnelState().mode }
        host.click("btn_global_mode")
        assertTrue(waitFor { mode() == TunnelState.Mode.Global })
        host.click("btn_rule_mode")
        assertTrue(waitFor { mode() == TunnelState.Mode.Rule })
    }
}
