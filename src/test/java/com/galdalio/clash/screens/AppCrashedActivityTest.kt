package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.R
import com.galdalio.clash.act.AgreementAndPrivacyActivity
import com.galdalio.clash.act.AppCrashedActivity
import com.galdalio.clash.start.Host
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppCrashedActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun showsTheVersion() {
        val host = Host()
        host.start(Intent(app, AppCrashedActivity::class.java))
        S10.waitFor(host) { host.describe().contains("1.0.4.8") }
        val screen = host.describe()
        assertTrue(screen, screen.contains("1.0.4.8 (182271)"))
        host.click("tv_crash_close")
        host.run(100)
        assertTrue(host.activity == null)
    }

    @Test
    fun agreementExtraPicksTheText() {
        val host = Host()
        host.start(Intent(app, AgreementAndPrivacyActivity::class.java).putExtra("agreement", "privacy_agreement"))
        assertTrue(host.describe().contains(app.getString(R.string.PrivacyPolicy)))
        assertFalse(host.describe().contains(app.getString(R.string.user_agreement)))
        val other = Host()
        other.start(Intent(app, AgreementAndPrivacyActivity::class.java).putExtra("agreement", "user_agreement"))
        assertTrue(other.describe().contains(app.getString(R.string.user_agreement)))
    }
}
