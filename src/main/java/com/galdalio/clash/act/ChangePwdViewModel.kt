/*
 * Builds the password change request from the given values and the saved ph_token, then runs it
 * through doAsync so the result is reported under CHANGE_PWD.
 */
package com.galdalio.clash.act

import app.ui.handler.changePwdRequester
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService
import com.tencent.mmkv.MMKV

class ChangePwdViewModel : PublicViewMode() {

    /** Asks the server to change the account's password; the state goes to statusData (CHANGE_PWD). */
    fun changePwd(username: String, newPassword: String, oldPassword: String) {
        val api = NetService.getInstances().createHttps(HttpApi::class.java)
        // The username goes in under "phoneNumber", and the new password is sent twice, as
        // "newPassword" and "checkPassword". The token is "" when none is saved.
        val params = mapOf(
            "phoneNumber" to username,
            "phToken" to MMKV.defaultMMKV().decodeString("ph_token", ""),
            "password" to oldPassword,
            "newPassword" to newPassword,
            "checkPassword" to newPassword
        )
        // The request is delegated to changePwdRequester inside doAsync, so the result reaches
        // statusData tagged CHANGE_PWD.
        doAsync(HttpReqType.CHANGE_PWD) { changePwdRequester(api, params) }
    }
}
