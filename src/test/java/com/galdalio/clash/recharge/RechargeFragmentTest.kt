/*
 * Robolectric tests for RechargeFragment, hosted in a plain AppCompatActivity, and for the web pay
 * page BZYWebViewOtherBiLai. The page helper commits the fragment synchronously, and shows
 * searches both the latest showing dialog and the activity for a view with the given text. The
 * tests cover choosing a plan and a pay method, the cancelled result from the web page, a plan
 * with no id, retrying through the host-choice dialog after the plans fail, and a payment-app link
 * that closes the pay page.
 */
package com.galdalio.clash.recharge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.webview.BZYWebViewOtherBiLai
import com.galdalio.clash.fragment.recharge.RechargeFragment
import com.galdalio.clash.fragment.recharge.adapter.RechargeListAdapter
import com.galdalio.clash.net.http.entity.Grade
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The recharge page (a page of the drawer screen) and the web pay page. */
class RechargeFragmentTest : Fixture() {
    private fun page(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment before the activity is returned, so its views can be
        // looked up at once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, RechargeFragment()).commitNow()
        return activity
    }

    private fun shows(activity: Activity, text: String): Boolean {
        // takeIf skips a dialog that has already been dismissed, so its text no longer counts as
        // shown.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        return listOfNotNull(dialog, activity.window.decorView).any { root ->
            ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
        }
    }

    @Test
    fun aPlanPaidOnTheWebPageIsAskedOfTheServerAndStaysUnpaid() {
        signIn("fragpayer")
        val activity = page()
        assertTrue(waitFor { shows(activity, "Monthly") })
        activity.findViewById<View>(R.id.rvRechargeList).let { rv ->
            (rv as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        // Tapping the first plan fills the pay button with the plan's amount, formatted to two
        // decimals.
        assertEquals("Pay now(¥30.00)", activity.findViewById<TextView>(R.id.tvPay).text.toString())
        // the point-card balance (0) does not cover the plan: the card part goes with an order
        activity.findViewById<View>(R.id.pointCardSurplusSwitch).performClick()
        activity.findViewById<View>(R.id.tvPay).performClick()
        assertTrue(waitFor { shows(activity, "alipay · alipay") })
        val dialog = ShadowDialog.getLatestDialog()
        val methods = dialog.findViewById<RecyclerView>(R.id.rvPay)
        methods.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The pay method starts the web pay page for a result, and the shadow records it instead
        // of opening it.
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val forResult = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BZYWebViewOtherBiLai::class.java.name, forResult.intent.component!!.className)
        assertTrue(forResult.intent.getStringExtra("url")!!.startsWith(server.baseUrl() + "/pay/"))
        // A cancelled result makes the page ask the server about the order, and the server reports
        // no payment.
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(waitFor { lastToast() == "No payment has been received" })
    }

    @Test
    fun aPlanWithoutIdStillShowsItsAmount() {
        signIn("noidpayer")
        val activity = page()
        assertTrue(waitFor { shows(activity, "Monthly") })
        val rv = activity.findViewById<RecyclerView>(R.id.rvRechargeList)
        (rv.adapter as RechargeListAdapter).setNewInstance(mutableListOf(Grade(name = "Trial", amount = "5")))
        // Gives the adapter 300 ms to bind the new row before it is clicked.
        host.run(300)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Pay now(¥5.00)", activity.findViewById<TextView>(R.id.tvPay).text.toString())
    }

    @Test
    fun whenThePlansFailTheHostChoiceTriesAgain() {
        signIn("hostpicker")
        // The current host refuses connections, so the plan request fails and the host-choice
        // dialog appears.
        kv.encode("current_host", "http://127.0.0.1:1")
        kv.encode("router_host", setOf("http://127.0.0.1:1", server.baseUrl()))
        val activity = page()
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_domain_try) != null })
        // The working host is stored before Try is tapped, so the retry reaches the server and the
        // dialog closes.
        kv.encode("current_host", server.baseUrl())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_domain_try).performClick()
        assertTrue(waitFor { shows(activity, "Monthly") })
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun anAlipayAnswerOtherThanPaidClosesThePayPageWithoutResult() {
        val activity = host.start(Intent(app, BZYWebViewOtherBiLai::class.java).putExtra("url", server.baseUrl() + "/pay/none"))
        val web = activity.findViewById<WebView>(R.id.webView)
        val alipay = Uri.parse("alipays://platformapi/startApp?order=1")
        // The link is handed to the WebView client directly; a scheme other than http makes the
        // page finish with RESULT_CANCELED and a toast.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : android.webkit.WebResourceRequest {
            override fun getUrl() = alipay
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertTrue(waitFor { activity.isFinishing })
        assertEquals("已取消支付", lastToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
