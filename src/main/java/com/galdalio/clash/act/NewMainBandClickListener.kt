package com.galdalio.clash.act

import android.content.Intent
import com.galdalio.clash.view.dialog.DialogBandChoose

/** The bind choice of the drawer screen: binding a phone number or an e-mail address. */
class NewMainBandClickListener(private val activity: NewMainActivity) : DialogBandChoose.OnBandClickListener {
    override fun phoneClick() {
        activity.startActivity(Intent(activity, BandPhoneActivity::class.java).putExtra("phoneMode", true))
    }

    override fun emailClick() {
        activity.startActivity(Intent(activity, BandPhoneActivity::class.java).putExtra("phoneMode", false))
    }
}
