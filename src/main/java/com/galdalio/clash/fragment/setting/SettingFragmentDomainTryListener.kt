/*
 * Handles the domain dialog's buttons: cancel only dismisses the fragment's dialog, while the try
 * button shows a modification-failed toast first. A null dialog turns both dismissals into no-ops.
 */
package com.galdalio.clash.fragment.setting

import com.galdalio.clash.R
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.DialogDoMainChoose

class SettingFragmentDomainTryListener(private val settingFragment: SettingFragment) : DialogDoMainChoose.OnTryButtonListener {
    override fun cancel() {
        settingFragment.dialogDoMainChoose?.dismiss()
    }

    override fun tryButton() {
        RxToast.info(settingFragment.getString(R.string.ModificationFailed))
        settingFragment.dialogDoMainChoose?.dismiss()
    }
}
