/*
 * When an item is picked in the domain choice dialog, shows a saved toast and restarts the app
 * through MainApplication.restartApp, with a restart callback bound to the same fragment.
 */
package com.galdalio.clash.fragment.setting

import com.galdalio.clash.R
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.DialogDoMainChoose

class SettingFragmentDomainItemListener(private val settingFragment: SettingFragment) :
    DialogDoMainChoose.OnListItemListener {
    override fun listItemClick() {
        RxToast.info(settingFragment.getString(R.string.StorageSuccessful))
        MainApplication.restartApp(settingFragment.requireActivity(),
           SettingFragmentRestartCallback(settingFragment))
    }
}
