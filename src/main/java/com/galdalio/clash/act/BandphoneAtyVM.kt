package com.galdalio.clash.act

import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService
import com.tencent.mmkv.MMKV

class BandphoneAtyVM : PublicViewMode() {

    /** Asks for a code sent to the phone number or email to bind (GETSMSCODE). */
    fun getSMSCode(phoneNumber: String) {
        val api = NetService.getInstances().createHttps(HttpApi::class.java)
        val params = mapOf(
            "phoneNumber" to phoneNumber,
            "phToken" to MMKV.defaultMMKV().decodeString("ph_token", "")
        )
        doAsync(HttpReqType.GETSMSCODE) { api.getSMSCode(params) }
    }

    /** Binds the phone number or email with the code received (BAND_PHONE). */
    fun bandPhone(params: Map<String, Any>) {
        val api = NetService.getInstances().createHttps(HttpApi::class.java)
        doAsync(HttpReqType.BAND_PHONE) { api.bandPhone(params) }
    }
}
