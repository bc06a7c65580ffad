package com.galdalio.clash.fragment.home

import android.content.Context
import android.content.Intent
import com.galdalio.clash.act.BandPhoneActivity
import com.galdalio.clash.view.dialog.DialogBandChoose

/** The bind choice of a screen or the home page: binding a phone number or an e-mail address. */
class BandClickListener(private val context: Context) : DialogBandChoose.OnBandClickListener {
    constructor(fragment: HomeFragment) : this(fragment.requireActivity())

    override fun phoneClick() {
        context.startActivity(Intent(context, BandPhoneActivity::class.java).putExtra("phoneMode", true))
    }

    override fun emailClick() {
        context.startActivity(Intent(context, BandPhoneActivity::class.java).putExtra("phoneMode", false))
    }
}
