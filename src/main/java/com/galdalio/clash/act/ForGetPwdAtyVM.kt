package com.galdalio.clash.act

import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService

/** Forgotten password: the reset code sent to the account's phone or email, then the reset. */
class ForGetPwdAtyVM : PublicViewMode() {

    private fun api(): HttpApi = NetService.getInstances().createHttps(HttpApi::class.java)

    /** [phone]: the account name, or the phone or email bound to it. */
    fun phPwdSMSCode(phone: String) {
        val api = api()
        doAsync(HttpReqType.GETSMSCODE) { api.phPwdSMSCode(mapOf("phoneNumber" to phone)) }
    }

    fun phChangeForget(phone: String, password: String, checkPassword: String, smsCode: String) {
        val api = api()
        val params = mapOf(
            "phoneNumber" to phone,
            "SMSCode" to smsCode,
            "password" to password,
            "checkPassword" to checkPassword
        )
        doAsync(HttpReqType.CHANGE_PWD) { api.phChangeForget(params) }
    }
}
