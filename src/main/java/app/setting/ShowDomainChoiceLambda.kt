package app.setting

import com.galdalio.clash.fragment.setting.SettingFragment
import com.galdalio.clash.fragment.setting.SettingFragmentDomainItemListener as ShowDomainItemListener
import com.galdalio.clash.fragment.setting.SettingFragmentDomainTryListener as ShowDomainTryListener
import com.galdalio.clash.view.dialog.DialogDoMainChoose

fun showDomainChoice(show: Boolean, settingFragment: SettingFragment) {
    if (show) {
        // The dialog is built once and then reused on later calls.
        if (settingFragment.dialogDoMainChoose == null) {
            settingFragment.dialogDoMainChoose = DialogDoMainChoose(settingFragment.activity)
        }
        // Listeners are attached and show is called only when the dialog is not already open. A
        // false flag leaves an open dialog as it is.
        if (settingFragment.dialogDoMainChoose != null && !settingFragment.dialogDoMainChoose!!.isShowing) {
            settingFragment.dialogDoMainChoose?.setOnTryButtonListener(ShowDomainTryListener(settingFragment))
            settingFragment.dialogDoMainChoose?.setOnListItemListener(ShowDomainItemListener(settingFragment))
            settingFragment.dialogDoMainChoose?.show()
        }
    }
}
