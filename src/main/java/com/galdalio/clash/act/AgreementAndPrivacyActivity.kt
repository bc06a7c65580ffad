/*
 * Picks the agreement or the privacy policy from an intent extra, and shows the chosen text under
 * a matching title.
 */
package com.galdalio.clash.act

import android.os.Bundle
import android.widget.TextView
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity

/**
 * Shows the user agreement (extra "agreement" = "user_agreement") or the privacy policy
 * ("privacy_agreement").
 */
class AgreementAndPrivacyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement_privacy)

        // A missing extra, or any value other than "privacy_agreement", shows the user agreement.
        val privacy = intent.getStringExtra("agreement") == "privacy_agreement"
        showTitleBar(getString(if (privacy) R.string.PrivacyPolicy else R.string.user_agreement))
        findViewById<TextView>(R.id.tv_agreement_content).setText(
            if (privacy) R.string.privacy_text else R.string.agreement_text
        )
    }
}
