package com.galdalio.clash.act

import com.tencent.mmkv.MMKV
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.fragment.recharge.RechargeFragment
import com.galdalio.clash.view.dialog.DialogDoMainChoose

class MemberRechargeListItemListener(private val fragment: RechargeFragment): DialogDoMainChoose.OnListItemListener {
    override fun listItemClick() {
        // Requests an app restart. Enter does nothing here, while cancel reads stored credentials,
        // requiring "user_id" to exist, then reloads the plans from the picked host.
        MainApplication.restartApp(fragment.activity,object : MainApplication.OnRestartButtonListener {
            override fun enterButton() {
            }
            override fun cancelButton() {
                val userName: String = MMKV.defaultMMKV().decodeString("remember_username","")!!
                val phToken: String = MMKV.defaultMMKV().decodeString("ph_token", "")!!
                val userId: String = MMKV.defaultMMKV().decodeString("user_id")!!
                fragment.viewModel.getPhRechargeInfo(userName, phToken, userId)
                fragment.dialogDoMainChoose?.dismiss()
            }
        })

    }
}
