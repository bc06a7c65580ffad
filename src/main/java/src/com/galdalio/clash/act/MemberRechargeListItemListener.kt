package com.galdalio.clash.act

import com.tencent.mmkv.MMKV
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.view.dialog.DialogDoMainChoose

class MemberRechargeListItemListener: DialogDoMainChoose.OnListItemListener {
    override fun listItemClick() {
        // Requests an app restart. Enter does nothing here, while cancel reads stored credentials,
        // requiring "user_id" to exist, then always throws NullPointerException.
        MainApplication.restartApp(null,object : MainApplication.OnRestartButtonListener {
            override fun enterButton() {
            }
            override fun cancelButton() {
                val userName: String = MMKV.defaultMMKV().decodeString("remember_username","")!!
                val phToken: String = MMKV.defaultMMKV().decodeString("ph_token", "")!!
                val userId: String = MMKV.defaultMMKV().decodeString("user_id")!!
                throw NullPointerException()
            }
        })

    }
}
