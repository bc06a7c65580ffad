/*
 * Tests the withdrawal screen against a reward of 50.00 set on the server. A short account, a
 * non-numeric amount and 50.5 are each refused with their own toast. A withdrawal of 20 finishes
 * the screen with result code 101 and leaves 30.00.
 */
package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.Fixture
import com.galdalio.clash.act.ZFBTXActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ZFBTXActivityTest : Fixture() {
    @Test
    fun refusesBadInputAndSendsAGoodWithdrawal() {
        signIn("earner")
        server.setReward("earner", "50.00")
        val screen = host.start(Intent(app, ZFBTXActivity::class.java))
        assertTrue(host.describe(), waitFor { host.describe().contains("50.00 元") })

        // Fills both fields, taps submit and returns the latest toast, so a refusal made on the
        // device is read without waiting.
        fun submit(account: String, amount: String): String {
            host.type("et_zfb_account", account)
            host.type("et_tixian_amount", amount)
            host.click("btn_tixian")
            return lastToast()
        }
        assertEquals("请输入有效的支付宝账号", submit("ab", "20"))
        assertEquals("请输入有效的金额", submit("pay@example.com", "2x"))
        assertEquals("已超过可提现金额", submit("pay@example.com", "50.5"))
        // a withdrawal whose amount check fails on the network is not sent by a later retry
        kv.encode("current_host", "http://127.0.0.1:1")
        submit("pay@example.com", "20")
        assertTrue(waitFor { lastToast() == "获取可提现金额失败，请检查网络" })
        kv.encode("current_host", server.baseUrl())
        // After the host is restored, tapping the amount view must neither finish the screen nor
        // change the balance within 1.5 s.
        host.click("tv_can_reward_amount")
        host.run(1500)
        assertEquals(screen, host.activity)
        assertEquals("50.00", server.reward("earner"))

        submit("pay@example.com", "20")
        assertTrue(waitFor { host.activity == null })
        assertEquals("提现发起成功，请等待到账", lastToast())
        assertEquals(101, shadowOf(screen).resultCode)
        assertEquals("30.00", server.reward("earner"))
    }
}
