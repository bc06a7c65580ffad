package com.galdalio.clash.recharge

import android.content.Intent
import com.galdalio.clash.act.MyPointCardActivity
import com.galdalio.clash.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class PointCardTest {
    private val server = BackendServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun wrongFormatIsRefusedHereAndAnUnknownCardByTheServer() {
        Signed(server, "carder")
        val host = Host()
        host.start(Intent(RuntimeEnvironment.getApplication(), MyPointCardActivity::class.java))
        Signed.waitFor("balance") { host.describe().contains("Point-card balance: 0.00") }
        host.type("etCardNo", "AB12-cd34")
        host.click("tvRechargeCard")
        assertEquals("您输入点卡卡号有误，请查证后输入！", Signed.lastToast())
        host.type("etCardNo", "AB12cd34EF56gh78")
        host.click("tvRechargeCard")
        Signed.waitFor("refusal") { Signed.lastToast()?.startsWith("1009:") == true }
        host.run(100)
        assertEquals(true, host.describe().contains("Point-card balance: 0.00"))
    }
}
