/*
 * Lets the host-choice dialog act on a RechargeFragment, using the fragment's view model and its
 * dialogDoMainChoose field, so the fragment must have both set before the dialog shows.
 */
package com.galdalio.clash.act

import com.pelvarel.vpn.common.log.Log
import com.tencent.mmkv.MMKV
import com.galdalio.clash.fragment.recharge.RechargeFragment
import com.galdalio.clash.view.dialog.DialogDoMainChoose

/**
 * tryButton reads the stored credentials, requiring "user_id" to exist, then reloads the plans;
 * cancel closes the host dialog.
 */
class MemberRechargeTryButtonListener(private val fragment: RechargeFragment): DialogDoMainChoose.OnTryButtonListener {
    override fun tryButton() {
        // Missing username or token decode to empty strings and are still sent.
        val userName: String = MMKV.defaultMMKV().decodeString("remember_username","")!!
        val phToken: String = MMKV.defaultMMKV().decodeString("ph_token", "")!!
        val userId: String = MMKV.defaultMMKV().decodeString("user_id")!!
        fragment.viewModel.getPhRechargeInfo(userName, phToken, userId)
        // The dialog closes right after the request is queued; a null dialog is skipped.
        fragment.dialogDoMainChoose?.dismiss()
    }

    override fun cancel() {
        Log.d("tryButton CHECK_LOGIN cancel")
        fragment.dialogDoMainChoose?.dismiss()
    }


}
