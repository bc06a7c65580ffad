package com.galdalio.clash.mode

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import com.galdalio.clash.R
import com.galdalio.clash.act.ConnectionModeActivity
import com.galdalio.clash.act.InstallApplicationActivity
import com.galdalio.clash.act.ProxyModeActivity
import com.galdalio.clash.act.ProxyModelActivity
import com.galdalio.clash.start.Host
import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.service.model.AccessControlMode
import com.pelvarel.vpn.service.store.ServiceStore
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 8: connection and proxy mode, the per-app access mode and its apps. */
@RunWith(RobolectricTestRunner::class)
class ModeScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The mode last told to the main screens, which apply it on the screen's result. */
    private fun told() = shadowOf(app).broadcastIntents.last { it.action == Intents.ACTION_Glo_Mode }.getBooleanExtra("mode", false)

    @Test
    fun globalAndRuleModeAreToldToTheMainScreens() {
        val host = Host()
        val screen = host.start(Intent(app, ConnectionModeActivity::class.java), 4)
        host.click("ll_global_mode")
        host.run()
        assertTrue(told())
        assertTrue(MMKV.defaultMMKV().decodeBool("global_model", false))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        // The drawer screen's proxy mode (opened under this name too): a row tells the choice, so
        // does a mark.
        val proxy = host.start(Intent(app, ProxyModelActivity::class.java), 4)
        host.click("ll_rule_mode")
        host.run()
        assertFalse(told())
        assertTrue(proxy.isFinishing)
        host.start(Intent(app, ProxyModeActivity::class.java), 4)
        host.click("iv_global_check")
        host.run()
        assertTrue(told())
    }

    @Test
    fun theAppAccessModeIsKept() {
        val host = Host()
        val screen = host.start(Intent(app, ConnectionModeActivity::class.java))
        host.click("ll_application_mode")
        host.run()
        val popup = (screen as ConnectionModeActivity).popup!!
        assertTrue(popup.popupWindow.isShowing)
        popup.contentView.findViewById<View>(R.id.tv_deny_selected_apps).performClick()
        assertEquals(AccessControlMode.DenySelected, ServiceStore(app).accessControlMode)

        host.start(Intent(app, ConnectionModeActivity::class.java))
        assertTrue(host.describe().contains(app.getString(R.string.deny_selected_apps)))
        host.start(Intent(app, ProxyModeActivity::class.java))
        assertTrue(host.describe().contains(app.getString(R.string.deny_selected_apps)))
    }

    @Test
    fun theChosenAppsAreKept() {
        installLauncherApp("org.example.mail", "Mail")
        installLauncherApp("org.example.maps", "Maps")
        val host = Host()
        host.start(Intent(app, InstallApplicationActivity::class.java))
        assertTrue(host.describe().contains("Maps"))
        host.click("Mail")
        host.run()
        assertTrue(MMKV.defaultMMKV().decodeString("appSettingInfo")!!.contains("org.example.mail"))
        assertTrue(!MMKV.defaultMMKV().decodeString("appSettingInfo")!!.contains("org.example.maps"))

        host.click("ll_choose_all")
        host.run()
        // All chosen: the header offers to cancel the selection ("cancel" + "select all").
        val selectAll = app.getString(R.string.SelectAll)
        val all = (host.find("tv_choose_name") as TextView).text.toString()
        assertTrue(all, all.endsWith(selectAll) && all != selectAll)
        // Shown again as chosen when the screen opens anew.
        host.back()
        host.run()
        host.start(Intent(app, InstallApplicationActivity::class.java))
        assertEquals(all, (host.find("tv_choose_name") as TextView).text.toString())
    }

    private fun installLauncherApp(packageName: String, label: String) {
        val application = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = application })
        val activity = ActivityInfo().apply {
            this.packageName = packageName
            name = "$packageName.Main"
            nonLocalizedLabel = label
            applicationInfo = application
        }
        pm.addOrUpdateActivity(activity)
        pm.addIntentFilterForActivity(
            ComponentName(packageName, activity.name),
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
        )
    }
}
