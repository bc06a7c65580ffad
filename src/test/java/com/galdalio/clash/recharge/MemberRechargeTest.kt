package com.galdalio.clash.recharge

import android.content.Intent
import com.galdalio.clash.start.Host
import com.galdalio.clash.webview.BZYWebViewNormal
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

/**
 * Job 9 from MemberRechargeActivity. Its class is named by string: it joins the handlers that build
 * only with issues 7 and 8 (TaggedCallbackAdapter, HomeFragment), and runs once they are in.
 */
@RunWith(RobolectricTestRunner::class)
class MemberRechargeTest {
    private val server = BackendServer.start(0)
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    @Test
    fun plansOrderPayMethodsPayPageAndTheExpiryStaysUnpaid() {
        val screen = "com.galdalio.clash.act.MemberRechargeActivity"
        assumeTrue(runCatching { Class.forName(screen) }.isSuccess)
        Signed(server, "payer")
        val host = Host()
        host.start(Intent().setClassName(app, screen))
        Signed.waitFor("plans", host::describe) { host.describe().contains("Quarterly") }
        assertTrue(host.describe().contains("[expirationTime] Expired"))
        host.click("Quarterly")
        assertTrue(host.describe().contains("Activate VIP（￥80.00）"))
        host.click("tvPay")
        Signed.waitFor("pay methods") { host.describe().contains("alipay · alipay") }
        host.click("alipay · alipay")
        Signed.waitFor("pay page") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val payUrl = shadowOf(app).nextStartedActivity.data.toString()
        assertTrue(payUrl.startsWith(server.baseUrl() + "/pay/"))
        val page = OkHttpClient().newCall(Request.Builder().url(payUrl).build()).execute().body!!.string()
        assertTrue(page.contains("Quarterly 80.00: not paid"))
        // the pay-method dialog stays open after a pick; card via WeChat closes it for the card page
        host.click("card · stripe-wechat")
        Signed.waitFor("card page") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val cardUrl = shadowOf(app).nextStartedActivity.data.toString()
        assertTrue(cardUrl, cardUrl.startsWith(server.baseUrl() + "/78zccgy0nsgknh9n4/iiii.html?s="))
        assertEquals(200, OkHttpClient().newCall(Request.Builder().url(cardUrl).build()).execute().code)
        // the system's viewer is stood in by a page of the app; coming back asks for a login check
        host.start(Intent(app, BZYWebViewNormal::class.java).putExtra("url", payUrl))
        host.click("ivBack")
        host.run(1500)
        assertEquals(screen, host.activity!!.javaClass.name)
        assertTrue(host.describe().contains("[expirationTime] Expired"))
        assertEquals(0L, server.vpnExpireTime("payer"))
    }
}
