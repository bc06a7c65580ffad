package com.galdalio.clash.act

import com.galdalio.clash.view.dialog.DialogNotice

/** The drawer's notice dialog closes once read. */
class NewMainNoticeReadListener(private val dialogNotice: DialogNotice) : DialogNotice.OnReadClickListener {
    override fun onReadClick() {
        dialogNotice.dismiss()
    }
}
