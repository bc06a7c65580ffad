/*
 * Tests the settings screen without signing in first: the repair row ends with the timeout toast,
 * and the change-password row opens ChangePwdActivity on top.
 */
package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.act.ChangePwdActivity
import com.galdalio.clash.act.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class SettingActivityTest : Fixture() {
    @Test
    fun repairWithoutAProfileTimesOutAndRowsOpenTheirScreens() {
        host.start(Intent(app, SettingActivity::class.java))
        host.click("tv_setting_repair")
        waitFor { lastToast().isNotEmpty() }
        assertEquals(text(R.string.FixTimeout), lastToast())

        host.click("tv_setting_change_pwd")
        // The host starts the requested screen while it runs the looper, so the click alone does
        // not change the top activity.
        host.run(300)
        assertEquals(ChangePwdActivity::class.java, host.activity!!.javaClass)
    }
}
