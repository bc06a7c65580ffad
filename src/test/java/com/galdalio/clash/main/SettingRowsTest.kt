package com.galdalio.clash.main

import android.app.AppOpsManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import app.home.StartClashTask
import app.setting.refreshSubscription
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
import com.galdalio.clash.webview.BZYWebViewKeFu
import com.pelvarel.vpn.service.ClashService
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** Each row of the settings page does its job. */
@RunWith(RobolectricTestRunner::class)
class SettingRowsTest {
    private lateinit var f: MainFixture

    @Before
    fun open() {
        f = MainFixture()
        f.open()
        f.host.click("navigation_setting")
        f.host.run(300)
    }

    @After
    fun close() = f.close()

    private val setting: SettingFragment get() = f.main.settingFragment!!

    /** Clicks a row and answers the intent it asks to start (left for the host to ignore). */
    private fun started(row: String): Intent {
        f.host.click(row)
        return shadowOf(f.app).nextStartedActivity
    }

    @Test
    fun rowsOpenTheirScreens() {
        assertEquals("com.galdalio.clash.act.MemberRechargeActivity", started("clTopUp").component?.className)
        val terms = started("clTermsService")
        assertEquals(AgreementAndPrivacyActivity::class.java.name, terms.component?.className)
        assertEquals("user_agreement", terms.getStringExtra("agreement"))
        assertEquals("privacy_agreement", started("clPrivacyPolicy").getStringExtra("agreement"))
        assertEquals(ShareActivity::class.java.name, started("clShare").component?.className)
        assertEquals(BZYWebViewKeFu::class.java.name, started("clCustomerService").component?.className)
        assertEquals(LossPreventionActivity::class.java.name, started("clFDS").component?.className)
        assertEquals(ChangePwdActivity::class.java.name, started("clChangePsw").component?.className)
        assertEquals("https://official.example/", started("clFire").data.toString())
        assertEquals("https://t.me/example_support", started("clTelegraph").data.toString())
    }

    @Test
    fun copyRowsPutTheAccountOnTheClipboard() {
        val clipboard = f.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        for (row in listOf("userIdentityNumberCopy", "userIdentityNumber")) {
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", ""))
            f.host.click(row)
            assertEquals(f.name, clipboard.primaryClip!!.getItemAt(0).text.toString())
        }
        assertTrue(f.host.describe().contains(f.string(R.string.TemporaryUser)))
    }

    @Test
    fun noticeRowShowsTheLastNotice() {
        f.host.click("clNotice")
        val text = (f.host.find("tv_notice_content") as TextView).text.toString()
        assertEquals(MMKV.defaultMMKV().decodeString("have_read"), text)
        assertTrue(text.isNotEmpty())
        f.host.click("tv_notice_read")
        assertNull(f.host.dialog)
    }

    @Test
    fun repairIsRefusedWhenExpiredAndRebuildsTheProfileBehindTheCheck() {
        f.host.click("clInitializationRepair")
        assertEquals(f.string(R.string.AccountExpired), f.toast())
        assertTrue(f.waitFor { UIMainActivity.subbed })
        val before = UIMainActivity.newUuid
        setting.launch(Dispatchers.IO) { refreshSubscription(setting) }
        assertTrue(f.waitFor(8000) { f.toast() == f.string(R.string.RepairCompletedInit) })
        assertNotEquals(before, UIMainActivity.newUuid)
        val profiles = runBlocking { UIMainActivity.profileBinder!!.queryAll() }
        assertEquals(1, profiles.size)
        assertEquals(UIMainActivity.subUrl, profiles[0].source)
    }

    @Test
    fun vipSignInIsRefusedByTheServer() {
        f.host.click("tvSignIn")
        assertTrue(f.waitFor { f.toast()?.startsWith(f.string(R.string.CheckFailed)) == true })
        assertTrue(f.toast()!!.contains("not available"))
    }

    @Test
    fun errorLogUploadReachesTheStoreAndRemovesTheFile() {
        // all-files access granted, as the system's settings screen would leave it
        shadowOf(f.app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, f.app.applicationInfo.uid, f.app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(f.app.packageManager).setPackagesForUid(f.app.applicationInfo.uid, f.app.packageName)
        ShadowEnvironment.addExternalDir("sdcard")
        f.host.click("clUploadErrorLog")
        assertEquals(f.string(R.string.NoErrorLogs), f.toast())

        // a crash writes the log and asks for the crash screen (so does each earlier test's
        // application, whose handler each later one hands on to)
        Thread { throw IllegalStateException("test") }.apply { start(); join() }
        val started = generateSequence { shadowOf(f.app).nextStartedActivity }.toList()
        generateSequence { shadowOf(f.main).nextStartedActivityForResult }.count() // the same starts
        assertEquals(AppCrashedActivity::class.java.name, started.first().component?.className)
        val logs = f.main.getExternalFilesDir("CrashLog")!!
        val written = logs.listFiles()!!
        val crash = written.first().readText()
        assertTrue(crash, crash.startsWith("java.lang.IllegalStateException: test"))
        f.host.click("clUploadErrorLog")
        assertTrue(f.waitFor(10000) { f.toast() == f.string(R.string.LogUploadedSuccessfully) })
        val path = f.server.uploadedPaths().single()
        assertTrue(path, path.startsWith("/example-bucket/app/errlog/${f.name}_"))
        assertEquals(crash, String(f.server.uploadedObject(path)))
        assertEquals(written.size - 1, logs.listFiles()!!.size)
    }

    @Test
    fun hostSwitchDialogSetsTheHostInUse() {
        f.host.click("clSubApplicationProxy")
        assertTrue(f.waitFor(8000) { f.host.find("rv_domain_list") != null })
        val first = MMKV.defaultMMKV().decodeStringSet("router_host")!!.sorted()[0]
        f.host.click(first)
        assertEquals(first, MMKV.defaultMMKV().decodeString("current_host"))
        assertEquals(f.string(R.string.StorageSuccessful), f.toast())
    }

    @Test
    fun languageSwitchSavesAndAppliesTheLocale() {
        f.host.click("clApplicationLanguage")
        f.host.run(300)
        f.host.click("中文繁体")
        assertEquals("Chinese-HK", MMKV.defaultMMKV().decodeString("languageInfo"))
        assertEquals(SplashActivity::class.java.name, shadowOf(f.app).nextStartedActivity.component?.className)
        assertEquals("已過期", setting.resources.getString(R.string.AccountExpired))
    }

    @Test
    fun logoutEndsTheSessionAndTheConnection() {
        // connected behind the expiry check (the connect task itself)
        assertTrue(f.waitFor { runBlocking { UIMainActivity.profileBinder!!.queryActive()?.imported == true } })
        val home = f.main.homeFragment!!
        home.launch { StartClashTask(false, home).execute() }
        assertTrue(f.waitFor { HomeFragment.clashRunning && ClashService.running })
        f.host.click("tvExitLog")
        assertEquals(LoginActivity::class.java.name, shadowOf(f.app).nextStartedActivity.component?.className)
        assertTrue(f.main.isFinishing)
        assertNull(MMKV.defaultMMKV().decodeString("token"))
        assertFalse(UIMainActivity.subbed)
        assertTrue(f.waitFor { !ClashService.running })
    }
}
