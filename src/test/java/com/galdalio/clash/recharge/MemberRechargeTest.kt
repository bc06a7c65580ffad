package com.galdalio.clash.recharge

import android.content.Intent
import com.galdalio.clash.Fixture
import com.galdalio.clash.act.MemberRechargeActivity
import com.galdalio.clash.start.Host
import com.galdalio.clash.webview.BZYWebViewNormal
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Recharge from MemberRechargeActivity: plans, order, pay methods, pay page; nothing gets paid. */
class MemberRechargeTest : Fixture() {
    @Test
    fun plansOrderPayMethodsPayPageAndTheExpiryStaysUnpaid() {
        signIn("payer")
        host.start(Intent(app, MemberRechargeActivity::class.java))
        assertTrue(host.describe(), waitFor { host.describe().contains("Quarterly") })
        assertTrue(host.describe().contains("[expirationTime] Expired"))
        host.click("Quarterly")
        assertTrue(host.describe().contains("Activate VIP（￥80.00）"))
        host.click("tvPay")
        assertTrue(waitFor { host.describe().contains("alipay · alipay") })
        host.click("alipay · alipay")
        // run by a host with no screen, which leaves the pay page's start to the test
        assertTrue(waitFor(on = Host()) { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        val payUrl = shadowOf(app).nextStartedActivity.data.toString()
        assertTrue(payUrl.startsWith(server.baseUrl() + "/pay/"))
        val page = OkHttpClient().newCall(Request.Builder().url(payUrl).build()).execute().body!!.string()
        assertTrue(page.contains("Quarterly 80.00: not paid"))
        // the pay-method dialog stays open after a pick; card via WeChat closes it for the card page
        host.click("card · stripe-wechat")
        assertTrue(waitFor(on = Host()) { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        val cardUrl = shadowOf(app).nextStartedActivity.data.toString()
        assertTrue(cardUrl, cardUrl.startsWith(server.baseUrl() + "/78zccgy0nsgknh9n4/iiii.html?s="))
        assertEquals(200, OkHttpClient().newCall(Request.Builder().url(cardUrl).build()).execute().code)
        // the system's viewer is stood in by a page of the app; coming back asks for a login check
        host.start(Intent(app, BZYWebViewNormal::class.java).putExtra("url", payUrl))
        host.click("ivBack")
        host.run(1500)
        assertEquals(MemberRechargeActivity::class.java, host.activity!!.javaClass)
        assertTrue(host.describe().contains("[expirationTime] Expired"))
        assertEquals(0L, server.vpnExpireTime("payer"))
    }
}
