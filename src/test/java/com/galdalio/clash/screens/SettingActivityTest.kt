package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.R
import com.galdalio.clash.act.ChangePwdActivity
import com.galdalio.clash.act.SettingActivity
import com.galdalio.clash.start.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Test
    fun repairWithoutAProfileTimesOutAndRowsOpenTheirScreens() {
        val host = Host()
        host.start(Intent(RuntimeEnvironment.getApplication(), SettingActivity::class.java))
        host.click("tv_setting_repair")
        S10.waitFor(host) { S10.lastToast().isNotEmpty() }
        assertEquals(S10.text(R.string.FixTimeout), S10.lastToast())

        host.click("tv_setting_change_pwd")
        host.run(300)
        assertEquals(ChangePwdActivity::class.java, host.activity!!.javaClass)
    }
}
