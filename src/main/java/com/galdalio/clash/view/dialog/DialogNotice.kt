/*
 * Shows the notice text and the download note, hiding the note's view when the note is empty. The
 * read button only calls the listener set through setOnReadClickListener and does not dismiss the
 * dialog itself.
 */
package com.galdalio.clash.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.galdalio.clash.R

/** The latest notice ([notice]) and, when there is one, the note on downloads ([downloadNotice]). */
class DialogNotice(context: Context, notice: String, downloadNotice: String) : Dialog(context) {

    interface OnReadClickListener {
        fun onReadClick()
    }

    var onReadClickListener: OnReadClickListener? = null
        private set

    init {
        setContentView(R.layout.dialog_notice)
        findViewById<TextView>(R.id.tv_notice_content).text = notice
        val downloadView = findViewById<TextView>(R.id.tv_notice_download)
        downloadView.text = downloadNotice
        // GONE rather than INVISIBLE, so an empty note takes no space in the layout.
        downloadView.visibility = if (downloadNotice.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_notice_read).setOnClickListener { onReadClickListener?.onReadClick() }
    }

    fun setOnReadClickListener(listener: OnReadClickListener) {
        onReadClickListener = listener
    }
}
