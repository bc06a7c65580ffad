package com.galdalio.clash.fragment.setting

import com.galdalio.clash.app.MainApplication

/** After a new host is picked: either way the host choice dialog closes. */
class SettingFragmentRestartCallback(private val settingFragment: SettingFragment) :
    MainApplication.OnRestartButtonListener {
    override fun cancelButton() {
        settingFragment.dialogDoMainChoose?.dismiss()
    }

    override fun enterButton() {
        settingFragment.dialogDoMainChoose?.dismiss()
    }
}
