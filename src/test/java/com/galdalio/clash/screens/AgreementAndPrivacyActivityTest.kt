package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.Fixture
import com.galdalio.clash.act.AgreementAndPrivacyActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AgreementAndPrivacyActivityTest : Fixture() {
    @Test
    fun agreementExtraPicksTheText() {
        host.start(Intent(app, AgreementAndPrivacyActivity::class.java).putExtra("agreement", "privacy_agreement"))
        assertTrue(host.describe().contains("隐私政策"))
        assertFalse(host.describe().contains("用户协议"))
        host.start(Intent(app, AgreementAndPrivacyActivity::class.java).putExtra("agreement", "user_agreement"))
        assertTrue(host.describe().contains("用户协议"))
    }
}
