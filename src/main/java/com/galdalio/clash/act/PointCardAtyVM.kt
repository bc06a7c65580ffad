/*
 * Sends the point-card balance query and the card recharge for the remembered account through
 * doAsync. Each request is tagged with its own HttpReqType so the answers can be told apart. Both
 * carry the phone number and token read from MMKV, and the recharge adds the card number.
 */
package com.galdalio.clash.act

import app.ui.handler.PointCardRechargeCoroutine
import app.ui.handler.PointCardSurplusCoroutine
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService
import com.galdalio.clash.util.CommonUtils

/** The account's point-card balance, and recharging it with a card. */
class PointCardAtyVM : PublicViewMode() {
    /**
     * This is a getter, so createHttps runs on every access instead of one result being stored.
     */
    private val api: HttpApi get() = NetService.getInstances().createHttps(HttpApi::class.java)

    /**
     * Each call builds a new map, so the cardNo that recharge adds never reaches the balance
     * query.
     */
    private fun account(): HashMap<String, Any> = hashMapOf(
        "phoneNumber" to CommonUtils.getMmkvString("remember_username", ""),
        "phToken" to CommonUtils.getMmkvString("ph_token", "")
    )

    fun getPointCardSurplus() {
        doAsync(HttpReqType.PointCardSurplus, PointCardSurplusCoroutine(api, account()))
    }

    fun rechargePointCard(cardNo: String) {
        val params = account()
        params["cardNo"] = cardNo
        doAsync(HttpReqType.PointCardRecharge, PointCardRechargeCoroutine(api, params))
    }
}
