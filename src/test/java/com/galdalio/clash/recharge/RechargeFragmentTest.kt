package com.galdalio.clash.recharge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.galdalio.clash.R
import com.galdalio.clash.start.Host
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendServer

/**
 * The recharge page (a page of the drawer screen, issue 11) and the web pay page. Both join
 * TaggedCallbackAdapter, which builds only with issues 7 and 8: named by string, they run once in.
 */
@RunWith(RobolectricTestRunner::class)
class RechargeFragmentTest {
    private val server = BackendServer.start(0)
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    private fun classOrSkip(name: String): Class<*> {
        val c = runCatching { Class.forName(name) }.getOrNull()
        assumeTrue(c != null)
        return c!!
    }

    private fun page(): AppCompatActivity {
        val fragment = classOrSkip("com.galdalio.clash.fragment.recharge.RechargeFragment")
            .getDeclaredConstructor().newInstance() as Fragment
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    private fun shows(activity: Activity, text: String): Boolean {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        return listOfNotNull(dialog, activity.window.decorView).any { root ->
            ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
        }
    }

    @Test
    fun aPlanPaidOnTheWebPageIsAskedOfTheServerAndStaysUnpaid() {
        Signed(server, "fragpayer")
        val activity = page()
        Signed.waitFor("plans") { shows(activity, "Monthly") }
        activity.findViewById<View>(R.id.rvRechargeList).let { rv ->
            (rv as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        assertEquals("Pay now(¥30.00)", activity.findViewById<TextView>(R.id.tvPay).text.toString())
        activity.findViewById<View>(R.id.tvPay).performClick()
        Signed.waitFor("pay methods") { shows(activity, "alipay · alipay") }
        val dialog = ShadowDialog.getLatestDialog()
        val methods = dialog.findViewById<RecyclerView>(R.id.rvPay)
        methods.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Signed.waitFor("pay page") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val forResult = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.galdalio.clash.webview.BZYWebViewOtherBiLai", forResult.intent.component!!.className)
        assertTrue(forResult.intent.getStringExtra("url")!!.startsWith(server.baseUrl() + "/pay/"))
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null)
        Signed.waitFor("payment state") { Signed.lastToast() == "No payment has been received" }
    }

    @Test
    fun whenThePlansFailTheHostChoiceTriesAgain() {
        Signed(server, "hostpicker")
        MMKV.defaultMMKV().encode("current_host", "http://127.0.0.1:1")
        MMKV.defaultMMKV().encode("router_host", setOf("http://127.0.0.1:1", server.baseUrl()))
        val activity = page()
        Signed.waitFor("host choice") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_domain_try) != null }
        MMKV.defaultMMKV().encode("current_host", server.baseUrl())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_domain_try).performClick()
        Signed.waitFor("plans") { shows(activity, "Monthly") }
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun anAlipayAnswerOtherThanPaidClosesThePayPageWithoutResult() {
        val page = classOrSkip("com.galdalio.clash.webview.BZYWebViewOtherBiLai")
        val host = Host()
        val activity = host.start(Intent(app, page).putExtra("url", server.baseUrl() + "/pay/none"))
        val web = activity.findViewById<WebView>(R.id.webView)
        val alipay = Uri.parse("alipays://platformapi/startApp?order=1")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : android.webkit.WebResourceRequest {
            override fun getUrl() = alipay
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        Signed.waitFor("the cancelled payment") { activity.isFinishing }
        assertEquals("已取消支付", Signed.lastToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
