package com.galdalio.clash.fragment.home

import android.content.Intent
import com.galdalio.clash.act.BandPhoneActivity
import com.galdalio.clash.view.dialog.DialogBandChoose

/** The home screen's bind choice: binding a phone number or an e-mail address. */
class BandClickListener(private val fragment: HomeFragment) : DialogBandChoose.OnBandClickListener {
    override fun phoneClick() {
        fragment.startActivity(Intent(fragment.requireActivity(), BandPhoneActivity::class.java).putExtra("phoneMode", true))
    }

    override fun emailClick() {
        fragment.startActivity(Intent(fragment.requireActivity(), BandPhoneActivity::class.java).putExtra("phoneMode", false))
    }
}
