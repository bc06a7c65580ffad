/*
 * Checks that the agreement extra picks the text AgreementAndPrivacyActivity shows: the privacy
 * value shows the privacy policy and not the user agreement, and the user value shows the user
 * agreement.
 */
package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.act.AgreementAndPrivacyActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AgreementAndPrivacyActivityTest : Fixture() {
    @Test
    fun agreementExtraPicksTheText() {
        host.start(Intent(app, AgreementAndPrivacyActivity::class.java).putExtra("agreement", "privacy_agreement"))
        assertTrue(host.describe().contains(text(R.string.PrivacyPolicy)))
        assertFalse(host.describe().contains(text(R.string.user_agreement)))
        // The new start goes on top, and describe reads only the top screen.
        host.start(Intent(app, AgreementAndPrivacyActivity::class.java).putExtra("agreement", "user_agreement"))
        assertTrue(host.describe().contains(text(R.string.user_agreement)))
    }
}
