package com.galdalio.clash.fragment.setting

import com.galdalio.clash.view.dialog.DialogNotice

/** A notice dialog closes once read. */
class NoticeReadCallback(private val dialogNotice: DialogNotice) : DialogNotice.OnReadClickListener {
    override fun onReadClick() {
        dialogNotice.dismiss()
    }
}
