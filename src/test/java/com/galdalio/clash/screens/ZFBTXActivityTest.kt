package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.act.ZFBTXActivity
import com.galdalio.clash.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class ZFBTXActivityTest {
    private val server = BackendServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun refusesBadInputAndSendsAGoodWithdrawal() {
        S10.signIn(server, "earner")
        server.setReward("earner", "50.00")
        val host = Host()
        val screen = host.start(Intent(RuntimeEnvironment.getApplication(), ZFBTXActivity::class.java))
        S10.waitFor(host) { host.describe().contains("50.00 元") }
        assertTrue(host.describe(), host.describe().contains("50.00 元"))

        fun submit(account: String, amount: String): String {
            host.type("et_zfb_account", account)
            host.type("et_tixian_amount", amount)
            host.click("btn_tixian")
            return S10.lastToast()
        }
        assertEquals("请输入有效的支付宝账号", submit("ab", "20"))
        assertEquals("请输入有效的金额", submit("pay@example.com", "2x"))
        assertEquals("已超过可提现金额", submit("pay@example.com", "50.5"))

        submit("pay@example.com", "20")
        S10.waitFor(host) { host.activity == null }
        assertEquals("提现发起成功，请等待到账", S10.lastToast())
        assertEquals(101, shadowOf(screen).resultCode)
        assertNull(host.activity)
        assertEquals("30.00", server.reward("earner"))
    }
}
