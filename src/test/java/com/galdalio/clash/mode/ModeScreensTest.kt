package com.galdalio.clash.mode

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.act.ConnectionModeActivity
import com.galdalio.clash.act.InstallApplicationActivity
import com.galdalio.clash.act.ProxyModeActivity
import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.service.model.AccessControlMode
import com.pelvarel.vpn.service.store.ServiceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Connection and proxy mode, the per-app access mode and its apps. */
class ModeScreensTest : Fixture() {
    /** The mode last told to the main screens, which apply it on the screen's result. */
    private fun told() = shadowOf(app).broadcastIntents.last { it.action == Intents.ACTION_Glo_Mode }.getBooleanExtra("mode", false)

    /** Chooses a mode on the mode screen that the home page's mode row opens, drawn as the start shows it. */
    private fun choose(row: String) {
        host.click("llIntelligentMode")
        host.run()
        host.picture() // a drawn screen's change waits for the next frame, and so does what the app queues after it
        host.run()
        host.click(row)
        host.run()
    }

    @Test
    fun globalAndRuleModeAreToldToTheMainScreens() {
        openMain("mode01")
        val shown = { (host.find("tv_proxy_model") as TextView).text.toString() }
        choose("ll_global_mode")
        assertEquals(text(R.string.GlobalMode), shown())
        assertTrue(kv.decodeBool("global_model", false))
        choose("ll_rule_mode")
        assertEquals(text(R.string.IntelligentMode), shown())
        assertFalse(kv.decodeBool("global_model", true))

        // The drawer screen's proxy mode: a row tells the choice and goes back.
        val proxy = host.start(Intent(app, ProxyModeActivity::class.java), 4)
        host.click("ll_rule_mode")
        host.run()
        assertFalse(told())
        assertTrue(proxy.isFinishing)
    }

    @Test
    fun theAppAccessModeIsKept() {
        host.start(Intent(app, ConnectionModeActivity::class.java))
        host.click("ll_application_mode")
        host.run()
        assertTrue(host.click("tv_deny_selected_apps"))
        assertEquals(AccessControlMode.DenySelected, ServiceStore(app).accessControlMode)

        host.start(Intent(app, ConnectionModeActivity::class.java))
        assertTrue(host.describe().contains(text(R.string.deny_selected_apps)))
        host.start(Intent(app, ProxyModeActivity::class.java))
        assertTrue(host.describe().contains(text(R.string.deny_selected_apps)))
    }

    @Test
    fun theChosenAppsAreKept() {
        installLauncherApp("org.example.mail", "Mail")
        installLauncherApp("org.example.maps", "Maps")
        host.start(Intent(app, InstallApplicationActivity::class.java))
        assertTrue(host.describe().contains("Maps"))
        host.click("Mail")
        host.run()
        assertTrue(kv.decodeString("appSettingInfo")!!.contains("org.example.mail"))
        assertTrue(!kv.decodeString("appSettingInfo")!!.contains("org.example.maps"))

        host.click("ll_choose_all")
        host.run()
        // All chosen: the header offers to cancel the selection ("cancel" + "select all").
        val selectAll = text(R.string.SelectAll)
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
