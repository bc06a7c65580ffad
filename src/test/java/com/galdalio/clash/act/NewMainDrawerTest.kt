/*
 * Signs an account in, opens the drawer screen, and drives its rows by id name. The drawer is
 * opened through the slider, and its slide is stepped by hand because no frames are drawn. Each
 * row's effect is checked against the host's current activity or dialog, the clipboard, the
 * started intent, or the screen's own state. Screens opened by a row are finished to get back to
 * the drawer screen before the next row.
 */
package com.galdalio.clash.act

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.view.GravityCompat
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.view.dialog.DialogBandChoose
import com.galdalio.clash.view.dialog.DialogNotice
import com.galdalio.clash.webview.BZYWebViewKeFu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The drawer screen started directly: every drawer row does what MainDrawerClickListener says. */
class NewMainDrawerTest : Fixture() {
    @Before
    fun start() {
        signIn("drawer1")
        host.signPackage()
        host.start(Intent(app, NewMainActivity::class.java))
        host.run(800)
    }

    private val main get() = host.activity as NewMainActivity

    /** Runs the drawer's slide: its animation steps as a drawn screen would (computeScroll). */
    private fun settle() {
        // Thirty steps of 20 ms give the slide about 600 ms of looper time to finish.
        repeat(30) {
            main.drawer.computeScroll()
            host.run(20)
        }
    }

    /** Leaves the screens opened on top (the host may hold a screen twice). */
    private fun backToMain() {
        // Finishes at most three screens above the drawer screen, one per pass; any left over fail
        // the assertion below.
        repeat(3) {
            if (host.activity !is NewMainActivity) {
                host.activity!!.finish()
                host.run(300)
            }
        }
        assertTrue(host.activity is NewMainActivity)
    }

    /** Opens the drawer by the slider (action 14), then clicks [row]. */
    private fun row(row: String) {
        // The drawer is opened only while it is closed, so a drawer left open by the previous row
        // is used as it is.
        if (!main.drawer.isDrawerOpen(GravityCompat.START)) {
            assertTrue(host.click("iv_slider"))
            settle()
        }
        // click answers false when no view has that id name; the screen dump is then the failure
        // message.
        assertTrue(host.describe(), host.click(row))
    }

    @Test
    fun rowsOpenTheirScreens() {
        val rows = listOf(
            "tv_drawer_share" to ShareActivity::class.java,
            "tv_drawer_setting" to SettingActivity::class.java,
            "tv_drawer_point_card" to MyPointCardActivity::class.java,
            "tv_drawer_activity" to ActivityActivity::class.java,
            "tv_drawer_activity_banner" to ActivityActivity::class.java,
            "tv_drawer_withdraw" to ZFBTXActivity::class.java,
            "tv_drawer_kefu" to BZYWebViewKeFu::class.java,
            "tv_drawer_loss_prevention" to LossPreventionActivity::class.java,
            "tv_drawer_recharge" to UpgradeActivity::class.java,
        )
        for ((id, screen) in rows) {
            row(id)
            host.run(300)
            // The row id is the failure message, so a mismatch names the row.
            assertEquals(id, screen, host.activity!!.javaClass)
            backToMain()
        }
        // action 0 went to the backup recharge: coming back looks up the pay result under a loading
        assertTrue(main.getPayResultLoading()!!.isShowing)
        assertTrue(waitFor { !main.getPayResultLoading()!!.isShowing })
    }

    @Test
    fun anAccountWithNothingBoundIsAskedToBindOne() {
        // With isPerfect false, the drawer screen started again offers binding, and its button
        // opens the binding choice dialog.
        kv.encode("isPerfect", false)
        host.start(Intent(app, NewMainActivity::class.java))
        host.run(500)
        assertTrue(host.click("tv_band_now"))
        assertTrue(host.dialog is DialogBandChoose)
    }

    @Test
    fun noticeCopyVipSignBandTelegramSliderAndExit() {
        // The stored text is what the notice dialog shows.
        kv.encode("have_read", "maintenance tonight")
        row("tv_drawer_notice")
        val notice = host.dialog as DialogNotice
        assertTrue(host.describe().contains("maintenance tonight"))
        host.click("tv_notice_read")
        assertTrue(!notice.isShowing)

        row("tv_drawer_copy_account")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Copying the account puts the signed-in name on the system clipboard.
        assertEquals("drawer1", clip.getItemAt(0).text)

        row("tv_drawer_vip_sign")
        // The backend refuses sign-in gifts for this account, and the app shows its message as a
        // toast.
        val refused = "Sign-in gifts are not available for this account"
        assertTrue(waitFor { lastToast() == refused })

        row("tv_drawer_band")
        assertTrue(host.dialog is DialogBandChoose)
        (host.dialog as DialogBandChoose).findViewById<android.view.View>(R.id.tv_band_phone).performClick()
        host.run(300)
        // Choosing phone binding on the dialog opens BandPhoneActivity.
        assertTrue(host.activity is BandPhoneActivity)
        backToMain()

        row("tv_drawer_telegram")
        // The row starts a view intent for the support link, which is read from the application's
        // record of started activities.
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://t.me/example_support"), view.data)

        // the slider: from the recharge page back to page 0 first, then the drawer
        main.drawer.closeDrawers()
        settle()
        main.goRechargeWeb()
        host.click("iv_slider")
        // After one click the pager is back on page 0 and the drawer stays closed.
        assertEquals(0, main.containerVP.currentItem)
        assertTrue(!main.drawer.isDrawerOpen(GravityCompat.START))

        row("tv_drawer_exit")
        // The exit row finishes the drawer screen.
        assertTrue(main.isFinishing)
    }
}
