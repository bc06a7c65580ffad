/*
 * Checks that the crash screen shows the version name and code, and that tapping its close view
 * finishes it and leaves the host with no screen.
 */
package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.Fixture
import com.galdalio.clash.act.AppCrashedActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class AppCrashedActivityTest : Fixture() {
    @Test
    fun showsTheVersion() {
        host.start(Intent(app, AppCrashedActivity::class.java))
        assertTrue(host.describe(), waitFor { host.describe().contains("1.0.4.8 (182271)") })
        host.click("tv_crash_close")
        host.run(100)
        assertTrue(host.activity == null)
    }
}
