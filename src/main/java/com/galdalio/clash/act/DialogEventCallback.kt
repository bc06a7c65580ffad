package com.galdalio.clash.act

import com.galdalio.clash.view.dialog.DialogAppVersion

/**
 * The version dialog's listener: its download button runs the block set by [setCallbackBlock];
 * its cancel button only closes the dialog.
 */
class DialogEventCallback : DialogAppVersion.OnClickListener {
    private var callbackBlock: (() -> Unit)? = null

    fun setCallbackBlock(block: () -> Unit): DialogEventCallback {
        callbackBlock = block
        return this
    }

    override fun download() {
        callbackBlock?.invoke()
    }

    override fun cancel() {}
}
