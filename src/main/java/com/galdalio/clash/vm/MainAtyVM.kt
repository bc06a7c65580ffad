package com.galdalio.clash.vm

import app.actions.AirportNodeLambda
import app.pay.coroutine.checkLoginCall
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService
import com.galdalio.clash.util.CommonUtils

// placeholder: completed by issue 7 (only the calls of NewMainActivity and its drawer)
class MainAtyVM : PublicViewMode() {

    private fun api(): HttpApi = NetService.instances.createHttps(HttpApi::class.java)

    private fun account(): Map<String, Any?> = mutableMapOf(
        "phoneNumber" to CommonUtils.getMmkvString("remember_username", ""),
        "phToken" to CommonUtils.getMmkvString("ph_token", ""),
    )

    fun checkLogin() = doAsync(HttpReqType.CHECK_LOGIN) { checkLoginCall(api()) }

    fun getAirNodes() = doAsync(HttpReqType.GET_AIRNODES, AirportNodeLambda(api(), account()))

    fun vipSign() = doAsync(HttpReqType.VIPSIGN) { api().vipSign(account()) }
}
