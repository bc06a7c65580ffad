/*
 * Binds a phone number or an email address to the account. BandPhoneClickListener handles the send
 * and submit buttons through the shared BandphoneAtyVM. The view model's status goes to
 * BindPhoneStatusHandler, which gets this activity and can reach its public fields. [countDown]
 * locks the send button for 60 seconds, and [onDestroy] stops that timer.
 */
package com.galdalio.clash.act

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.handler.BandPhoneClickListener
import app.ui.handler.BindPhoneStatusHandler
import app.ui.handler.MultiClickListener
import app.ui.handler.ObserverAdapter
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import com.tencent.mmkv.MMKV

/**
 * Binds a phone number (extra "phoneMode" true, the default) or an email address (false) to the
 * account: a code is sent there, then the code binds it.
 */
class BandPhoneActivity : BaseActivity() {

    lateinit var et_phone_number: EditText
    lateinit var et_sms_code: EditText
    lateinit var rxDialogShapeLoading: RxDialogShapeLoading
    private lateinit var sendSmsTv: TextView
    private var timer: CountDownTimer? = null

    var phoneMode = true
    var phoneNumber = ""
    var username = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_band_phone)
        supportActionBar?.hide()

        // The mode only switches the title and the hint; the same field and view model serve both
        // modes.
        phoneMode = intent.getBooleanExtra("phoneMode", true)
        // The username is "" when nothing was remembered.
        username = MMKV.defaultMMKV().decodeString("remember_username", "").orEmpty()
        et_phone_number = findViewById(R.id.et_phone_number)
        et_sms_code = findViewById(R.id.et_sms_code)
        sendSmsTv = findViewById(R.id.tv_send_sms)
        findViewById<TextView>(R.id.tv_band_title).setText(
            if (phoneMode) R.string.band_phone else R.string.band_email
        )
        et_phone_number.setHint(if (phoneMode) R.string.phone_hint else R.string.email_hint)

        val viewModel = ViewModelProvider(this)[BandphoneAtyVM::class.java]
        viewModel.statusData.observe(this, ObserverAdapter(BindPhoneStatusHandler(this)))
        findViewById<View>(R.id.aiBack).setOnClickListener(MultiClickListener(this, 1))
        // Type 0 is the send-code button and type 1 the submit button. Both share one view model,
        // so their replies arrive through the same statusData.
        sendSmsTv.setOnClickListener(BandPhoneClickListener(this, viewModel, 0))
        findViewById<View>(R.id.tv_band_submit).setOnClickListener(BandPhoneClickListener(this, viewModel, 1))
    }

    /** After a code was sent: the send button waits 60 s before it can ask again. */
    fun countDown() {
        sendSmsTv.isEnabled = false
        // Any earlier timer is stopped first, so two countdowns never write to the button at once.
        timer?.cancel()
        timer = object : CountDownTimer(60_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                // The remaining time is rounded up to whole seconds. For example, 59,400 ms shows
                // 60 and 1,200 ms shows 2, so the label never reads 0 while the button is still
                // locked.
                sendSmsTv.text = getString(R.string.resend_in, (millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                sendSmsTv.isEnabled = true
                sendSmsTv.setText(R.string.send_sms_code)
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancelling here stops onTick and onFinish from touching this screen's views after it is
        // destroyed.
        timer?.cancel()
        super.onDestroy()
    }
}
