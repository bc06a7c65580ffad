package com.galdalio.clash.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galdalio.clash.R
import com.galdalio.clash.act.UIMainActivity

/**
 * A new version: what it brings ([illustrate]), a download button that hands [path] on to the
 * listener, and, unless the update is forced ([isForce]), a cancel button; an optional update,
 * declined or its link opened, goes on from the activity to the main screen.
 */
class DialogAppVersion(
    context: Context,
    illustrate: String,
    val path: String,
    isForce: Boolean,
    private val listener: OnClickListener?,
) : Dialog(context) {

    interface OnClickListener {
        fun download()

        fun cancel()
    }

    init {
        setContentView(R.layout.dialog_app_version)
        setCancelable(!isForce)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_version_illustrate).text = illustrate
        findViewById<TextView>(R.id.tv_version_download).setOnClickListener {
            if (!isForce) dismiss()
            listener?.download()
        }
        val cancel = findViewById<TextView>(R.id.tv_version_cancel)
        cancel.visibility = if (isForce) View.GONE else View.VISIBLE
        cancel.setOnClickListener {
            listener?.cancel()
            dismiss()
        }
        if (!isForce) setOnDismissListener {
            (context as? Activity)?.run { startActivity(Intent(this, UIMainActivity::class.java)); finish() }
        }
    }
}
