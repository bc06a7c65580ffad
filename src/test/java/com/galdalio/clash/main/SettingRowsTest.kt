/*
 * Robolectric tests for each row of the settings page, run after opening the main screen as
 * member1 and switching to the settings tab. The started helper pops the next started intent off
 * the shadow application's queue, so each call sees only the intent from its own click, in click
 * order. Other tests check the clipboard, the kv store, toasts, the server's upload records and
 * static UIMainActivity fields. Some tests call refreshSubscription or the fragment's callbacks
 * directly, to reach paths that the page hides behind the expiry check or behind a permission
 * prompt.
 */
package com.galdalio.clash.main

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import app.home.StartClashTask
import app.setting.refreshSubscription
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.act.AgreementAndPrivacyActivity
import com.galdalio.clash.act.AppCrashedActivity
import com.galdalio.clash.act.ChangePwdActivity
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.LossPreventionActivity
import com.galdalio.clash.act.ShareActivity
import com.galdalio.clash.act.SplashActivity
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.fragment.setting.SettingFragment
import com.galdalio.clash.fragment.setting.SettingFragmentOssUploadCallback
import com.galdalio.clash.fragment.setting.SettingFragmentPermissionCallback
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.galdalio.clash.webview.BZYWebViewKeFu
import com.pelvarel.vpn.service.ClashService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Each row of the settings page does its job. */
class SettingRowsTest : Fixture() {
    /**
     * The account name is also the expected clipboard text and part of the expected path of an
     * uploaded log.
     */
    private val name = "member1"

    @Before
    fun open() {
        openMain(name)
        host.click("navigation_setting")
        // Gives the tab switch 300 ms to settle before any row is clicked.
        host.run(300)
    }

    private val main get() = UIMainActivity.mActivity
    /**
     * Throws if the settings fragment has not been created yet.
     */
    private val setting: SettingFragment get() = main.settingFragment!!

    /** Clicks a row and answers the intent it asks to start (left for the host to ignore). */
    private fun started(row: String): Intent {
        host.click(row)
        // nextStartedActivity removes the intent it returns, so the intent cannot leak into the
        // next call; if a row starts nothing, the platform null reaching this non-null return
        // throws.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun rowsOpenTheirScreens() {
        assertEquals("com.galdalio.clash.act.MemberRechargeActivity", started("clTopUp").component?.className)
        val terms = started("clTermsService")
        assertEquals(AgreementAndPrivacyActivity::class.java.name, terms.component?.className)
        // The agreement extra selects which document the shared agreement screen shows.
        assertEquals("user_agreement", terms.getStringExtra("agreement"))
        assertEquals("privacy_agreement", started("clPrivacyPolicy").getStringExtra("agreement"))
        assertEquals(ShareActivity::class.java.name, started("clShare").component?.className)
        assertEquals(BZYWebViewKeFu::class.java.name, started("clCustomerService").component?.className)
        assertEquals(LossPreventionActivity::class.java.name, started("clFDS").component?.className)
        assertEquals(ChangePwdActivity::class.java.name, started("clChangePsw").component?.className)
        // The last two rows open links by data URI instead of starting an app component.
        assertEquals("https://official.example/", started("clFire").data.toString())
        assertEquals("https://t.me/example_support", started("clTelegraph").data.toString())
    }

    @Test
    fun copyRowsPutTheAccountOnTheClipboard() {
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        for (row in listOf("userIdentityNumberCopy", "userIdentityNumber")) {
            // The clipboard is cleared before each click so that a value left by the previous row
            // cannot pass the check.
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", ""))
            host.click(row)
            assertEquals(name, clipboard.primaryClip!!.getItemAt(0).text.toString())
        }
        assertTrue(host.describe().contains(text(R.string.TemporaryUser)))
    }

    @Test
    fun noticeRowShowsTheLastNotice() {
        host.click("clNotice")
        val text = (host.find("tv_notice_content") as TextView).text.toString()
        assertEquals(kv.decodeString("have_read"), text)
        // The emptiness check keeps the equality above from passing on two empty strings.
        assertTrue(text.isNotEmpty())
        host.click("tv_notice_read")
        assertNull(host.dialog)
    }

    @Test
    fun repairIsRefusedWhenExpiredAndRebuildsTheProfileBehindTheCheck() {
        host.click("clInitializationRepair")
        // An expired account is refused with a toast, and nothing is rebuilt.
        assertEquals(text(R.string.AccountExpired), lastToast())
        // Waits until the main screen has set up the subscription, so that newUuid and subUrl hold
        // values.
        assertTrue(waitFor { UIMainActivity.subbed })
        val before = UIMainActivity.newUuid
        // Calls the rebuild directly on the IO dispatcher to get past the expiry check; success
        // changes newUuid and leaves exactly one profile whose source is subUrl.
        setting.launch(Dispatchers.IO) { refreshSubscription(setting) }
        assertTrue(waitFor(8000) { lastToast() == text(R.string.RepairCompletedInit) })
        assertNotEquals(before, UIMainActivity.newUuid)
        val profiles = runBlocking { UIMainActivity.profileBinder!!.queryAll() }
        assertEquals(1, profiles.size)
        assertEquals(UIMainActivity.subUrl, profiles[0].source)
        // with no subscription to fetch, the profiles stay
        UIMainActivity.subUrl = null
        // With subUrl null there is nothing to fetch, so the same profile uuids must remain, in
        // the same order.
        runBlocking { refreshSubscription(setting) }
        assertEquals(profiles.map { it.uuid }, runBlocking { UIMainActivity.profileBinder!!.queryAll() }.map { it.uuid })
    }

    @Test
    fun vipSignInIsRefusedByTheServer() {
        host.click("tvSignIn")
        // The server's refusal reaches the toast after the CheckFailed prefix.
        assertTrue(waitFor { lastToast().startsWith(text(R.string.CheckFailed)) })
        assertTrue(lastToast().contains("not available"))
    }

    @Test
    fun aCrashsLogIsUploadedToTheStoreAndRemoved() {
        // storage granted on a system that asks for it looks for logs as the row does
        SettingFragmentPermissionCallback(setting).onGranted(mutableListOf(), true)
        assertEquals(text(R.string.NoErrorLogs), lastToast())
        // The toasts are reset so the next assertion sees only the toast from the row click.
        ShadowToast.reset()
        host.click("clUploadErrorLog")
        assertEquals(text(R.string.NoErrorLogs), lastToast())

        // a crash writes the log and asks for the crash screen (so does each earlier test's
        // application, whose handler each later one hands on to)
        Thread { throw IllegalStateException("test") }.apply { start(); join() }
        // Drains every intent the crash handler started; the first one must be the crash screen.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        // Empties the activity's own queue of the same starts, so that none of them is left
        // behind.
        generateSequence { shadowOf(main).nextStartedActivityForResult }.count() // the same starts
        assertEquals(AppCrashedActivity::class.java.name, started.first().component?.className)
        val logs = main.getExternalFilesDir("CrashLog")!!
        val written = logs.listFiles()!!
        val crash = written.first().readText()
        assertTrue(crash, crash.startsWith("java.lang.IllegalStateException: test"))
        host.click("clUploadErrorLog")
        assertTrue(waitFor(10000) { lastToast() == text(R.string.LogUploadedSuccessfully) })
        // single fails if no object or more than one object was uploaded; the path carries the
        // bucket and the account name.
        val path = server.uploadedPaths().single()
        assertTrue(path, path.startsWith("/example-bucket/app/errlog/${name}_"))
        assertEquals(crash, String(server.uploadedObject(path)))
        // A successful upload deletes exactly one local log file.
        assertEquals(written.size - 1, logs.listFiles()!!.size)
        // the store's failure comes with one kind of error alone; a left page's answer is dropped
        val upload: OSSCompletedCallback<PutObjectRequest?, PutObjectResult> = SettingFragmentOssUploadCallback(listOf(""), setting)
        upload.onFailure(null, ClientException("offline"), null)
        assertTrue(waitFor { lastToast() == text(R.string.LogUploadedFiler) })
        // The fragment here was never attached; this passes only if the success answer is dropped
        // without throwing.
        SettingFragmentOssUploadCallback(listOf(""), SettingFragment()).onSuccess(null, PutObjectResult().apply { responseHeader = mutableMapOf() })
    }

    @Test
    fun hostSwitchDialogSetsTheHostInUse() {
        host.click("clSubApplicationProxy")
        assertTrue(waitFor(8000) { host.find("rv_domain_list") != null })
        // The set's order is not fixed, so sorting picks the same host on every run; the dialog
        // row is clicked by its text.
        val first = kv.decodeStringSet("router_host")!!.sorted()[0]
        host.click(first)
        assertEquals(first, kv.decodeString("current_host"))
        assertEquals(text(R.string.StorageSuccessful), lastToast())
    }

    @Test
    fun languageSwitchSavesAndAppliesTheLocale() {
        host.click("clApplicationLanguage")
        host.run(300)
        host.click("中文繁体")
        // The choice is stored, the app restarts through SplashActivity, and the fragment's
        // resources already return the string for the new locale.
        assertEquals("Chinese-HK", kv.decodeString("languageInfo"))
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals("已過期", setting.resources.getString(R.string.AccountExpired))
    }

    @Test
    fun logoutEndsTheSessionAndTheConnection() {
        // connected behind the expiry check (the connect task itself)
        assertTrue(waitFor { runBlocking { UIMainActivity.profileBinder!!.queryActive()?.imported == true } })
        val home = main.homeFragment!!
        home.launch { StartClashTask(false, home).execute() }
        assertTrue(waitFor { HomeFragment.clashRunning && ClashService.running })
        host.click("tvExitLog")
        // Logout starts the login screen, finishes the main screen, clears the token and subbed,
        // and stops the service asynchronously.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
        assertNull(kv.decodeString("token"))
        assertFalse(UIMainActivity.subbed)
        assertTrue(waitFor { !ClashService.running })
    }
}
