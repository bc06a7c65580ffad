/*
 * Builds request maps for two reward endpoints, each carrying the stored phone token, and runs
 * each call through doAsync tagged with its HttpReqType.
 */
package com.galdalio.clash.act

import com.tencent.mmkv.MMKV
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService

import app.ui.handler.AppDataInfoCall
import app.ui.handler.AppRewardAmountCall
import com.galdalio.clash.util.CommonUtils

class ZFBTXAtyVM : PublicViewMode() {

    fun appDataInfo(phone: String) {
        // The token falls back to an empty string when none is stored.
        val phToken = MMKV.defaultMMKV().decodeString("ph_token", "")!!
        val request = mutableMapOf(
            "phoneNumber" to phone,
            "phToken" to phToken
        )

        val httpApi: HttpApi = NetService.getInstances().createHttps(HttpApi::class.java)
        // The call object's invoke is passed as a function reference, so doAsync decides when the
        // request runs.
        doAsync(HttpReqType.APPDATAINFO, AppDataInfoCall(httpApi, request)::invoke)

    }



    /**
     * The phone, amount and account are sent as given, with no checks at this point.
     */
    fun appRewardAmount(
        phone: String,
        rewardAmount: String,
        payAccount: String
    ) {
        val httpApi: HttpApi = NetService.getInstances().createHttps(HttpApi::class.java)
        // Reads the same token as appDataInfo, but through CommonUtils instead of MMKV directly.
        val phToken = CommonUtils.getMmkvString("ph_token", "")
        val request = mutableMapOf(
            "phoneNumber" to phone,
            "rewardAmount" to rewardAmount,
            "payAccount" to payAccount,
            "phToken" to phToken
        )
        doAsync(HttpReqType.APPREWARDAMOUNT, AppRewardAmountCall(httpApi, request)::invoke)
    }

}
