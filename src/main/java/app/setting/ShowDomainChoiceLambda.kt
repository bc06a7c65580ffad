/*
 * Shows the fragment's domain-choice dialog, creating it once and keeping it on the fragment for
 * reuse; false does nothing and does not hide an open dialog.
 */
package app.setting

import com.galdalio.clash.fragment.setting.SettingFragment
import com.galdalio.clash.fragment.setting.SettingFragmentDomainItemListener
import com.galdalio.clash.fragment.setting.SettingFragmentDomainTryListener
import com.galdalio.clash.view.dialog.DialogDoMainChoose

fun showDomainChoice(show: Boolean, settingFragment: SettingFragment) {
    if (show) {
        if (settingFragment.dialogDoMainChoose == null) {
            settingFragment.dialogDoMainChoose = DialogDoMainChoose(settingFragment.activity)
        }
        // Listeners are attached only before showing, so a dialog already on screen keeps its
        // current ones and is not shown twice.
        if (settingFragment.dialogDoMainChoose != null && !settingFragment.dialogDoMainChoose!!.isShowing) {
            settingFragment.dialogDoMainChoose?.setOnTryButtonListener(SettingFragmentDomainTryListener(settingFragment))
            settingFragment.dialogDoMainChoose?.setOnListItemListener(SettingFragmentDomainItemListener(settingFragment))
            settingFragment.dialogDoMainChoose?.show()
        }
    }
}
