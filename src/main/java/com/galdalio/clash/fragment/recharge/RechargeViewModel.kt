package com.galdalio.clash.fragment.recharge

import app.pay.coroutine.appQrPayStatusCall
import app.pay.coroutine.biLaiPayStatusCall
import app.pay.coroutine.checkLoginCall
import app.pay.coroutine.orderPaymentCall
import app.pay.coroutine.payClientSecretAltCall
import app.pay.coroutine.payClientSecretCall
import app.pay.coroutine.phPayCall
import app.pay.coroutine.phRechargeInfoCall
import app.pay.coroutine.pointCardSurplusCall
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService
import com.galdalio.clash.net.http.entity.Grade
import com.galdalio.clash.net.http.entity.PayData
import com.galdalio.clash.util.CommonUtils
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Recharge requests of MemberRechargeActivity and RechargeFragment: the plans, orders, pay pages,
 * card-payment secrets, payment states and the point-card balance. Each answer reaches the screen
 * through statusData under its HttpReqType.
 */
class RechargeViewModel : PublicViewMode() {

    private val api: HttpApi get() = NetService.getInstances().createHttps(HttpApi::class.java)

    /** The signed-in account: remembered user name and ph_token. */
    private fun account(): HashMap<String, Any> = hashMapOf(
        "phoneNumber" to CommonUtils.getMmkvString("remember_username", ""),
        "phToken" to CommonUtils.getMmkvString("ph_token", "")
    )

    fun getPhRechargeInfo(userName: String, phToken: String, userId: String) {
        val params = hashMapOf<String, Any>("phoneNumber" to userName, "phToken" to phToken, "userId" to userId)
        doAsync(HttpReqType.GET_RECHARGE_INFO) { phRechargeInfoCall(api, params) }
    }

    /** Creates an order for [grade]; [pointCardAmount] is the point-card part the screen offers. */
    fun pay(payType: String, grade: Grade, pointCardAmount: String) {
        val params = account()
        params["gradeId"] = grade.id ?: 0
        params["payType"] = payType
        params["pointCardAmount"] = pointCardAmount
        doAsync(HttpReqType.PAY) { phPayCall(api, params) }
    }

    /** The pay page of the order [paySelect] for the picked pay method. */
    fun orderPayment(paySelect: PayData, payModel: Int, payType: Int, payParam: String) {
        val params = account()
        params["outTradeNo"] = paySelect.outTradeNo ?: ""
        params["payModel"] = payModel
        params["payType"] = payType
        params["payParam"] = payParam
        doAsync(HttpReqType.unionPay) { orderPaymentCall(api, params) }
    }

    /** Card-payment secret of plan [gradeId], paid through Alipay. */
    fun getPayClientSecret(gradeId: Int) {
        val params = account()
        params["gradeId"] = gradeId
        params["payType"] = 1
        doAsync(HttpReqType.StripeType) { payClientSecretCall(api, params, "{}".toRequestBody()) }
    }

    /** Card-payment secret of plan [gradeId], paid through WeChat on the pay page. */
    fun getWeChatPayClientSecret(gradeId: Int) {
        val params = account()
        params["gradeId"] = gradeId
        params["payType"] = 2
        doAsync(HttpReqType.StripeWeChat) { payClientSecretAltCall(api, params, "{}".toRequestBody()) }
    }

    fun checkLogin() {
        doAsync(HttpReqType.CHECK_LOGIN) { checkLoginCall(api) }
    }

    fun getPointCardSurplus(userName: String, phToken: String) {
        val params = hashMapOf<String, Any>("phoneNumber" to userName, "phToken" to phToken)
        doAsync(HttpReqType.PointCardSurplus) { pointCardSurplusCall(api, params) }
    }

    /** Payment state of order [orderNo] paid by code. */
    fun codePayStatus(orderNo: String) {
        doAsync(HttpReqType.CodePayStatus) { appQrPayStatusCall(api, hashMapOf("outTradeNo" to orderNo)) }
    }

    /** Payment state of order [orderNo] paid on the web pay page. */
    fun webPayStatus(orderNo: String) {
        doAsync(HttpReqType.WebPayStatus) { biLaiPayStatusCall(api, hashMapOf("outTradeNo" to orderNo)) }
    }

    /** An order for [grade] paid with the point-card balance [pointCardAmount] alone. */
    fun purePointCardPayment(grade: Grade, pointCardAmount: String) {
        val params = account()
        params["gradeId"] = grade.id ?: 0
        params["payType"] = "pointCard"
        params["pointCardAmount"] = pointCardAmount
        doAsync(HttpReqType.PointCardPay) { phPayCall(api, params) }
    }
}
