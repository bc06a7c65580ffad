/*
 * A three-button choice: phone or e-mail closes the dialog and then calls the matching method of
 * the listener given through setOnBandClickListener, while cancel only closes it.
 */
package com.galdalio.clash.view.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.galdalio.clash.R

/** Asks whether to bind a phone number or an e-mail address to the account. */
class DialogBandChoose(context: Context?) : Dialog(context!!) {

    interface OnBandClickListener {
        fun phoneClick()

        fun emailClick()
    }

    private var listener: OnBandClickListener? = null

    init {
        setContentView(R.layout.dialog_band_choose)
        findViewById<TextView>(R.id.tv_band_phone).setOnClickListener {
            // Dismisses first, then calls back; with no listener set, the tap only closes the
            // dialog.
            dismiss()
            listener?.phoneClick()
        }
        findViewById<TextView>(R.id.tv_band_email).setOnClickListener {
            dismiss()
            listener?.emailClick()
        }
        findViewById<TextView>(R.id.tv_band_cancel).setOnClickListener { dismiss() }
    }

    fun setOnBandClickListener(listener: OnBandClickListener) {
        this.listener = listener
    }
}
