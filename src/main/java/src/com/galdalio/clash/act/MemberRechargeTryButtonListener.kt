package com.galdalio.clash.act

import com.pelvarel.vpn.common.log.Log
import com.tencent.mmkv.MMKV
import com.galdalio.clash.view.dialog.DialogDoMainChoose

/**
 * tryButton reads the stored credentials, requiring "user_id" to exist, then always throws
 * NullPointerException; cancel also always throws.
 */
class MemberRechargeTryButtonListener: DialogDoMainChoose.OnTryButtonListener {
    override fun tryButton() {
        val userName: String = MMKV.defaultMMKV().decodeString("remember_username","")!!
        val phToken: String = MMKV.defaultMMKV().decodeString("ph_token", "")!!
        val userId: String = MMKV.defaultMMKV().decodeString("user_id")!!
        throw NullPointerException()
    }

    override fun cancel() {
        Log.d("tryButton CHECK_LOGIN cancel")
        throw NullPointerException()
    }


}
