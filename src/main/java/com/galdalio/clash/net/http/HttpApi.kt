package com.galdalio.clash.net.http

import com.galdalio.clash.entity.CheckLoginRsp
import com.galdalio.clash.entity.PayUploadParamData
import com.galdalio.clash.net.http.entity.ActivityRsp
import com.galdalio.clash.net.http.entity.AppDataInfoRsp
import com.galdalio.clash.net.http.entity.AppShareInfoRsp
import com.galdalio.clash.net.http.entity.AppStartupStatus
import com.galdalio.clash.net.http.entity.AppVersionCheckRsp
import com.galdalio.clash.net.http.entity.GetSMSCodeRsp
import com.galdalio.clash.net.http.entity.LoginRsp
import com.galdalio.clash.net.http.entity.NormalRspChangePsw
import com.galdalio.clash.net.http.entity.OrderListRsp
import com.galdalio.clash.net.http.entity.PayRsp
import com.galdalio.clash.net.http.entity.PayStatusRsp
import com.galdalio.clash.net.http.entity.PhDownloadUrlRsp
import com.galdalio.clash.net.http.entity.PointCardSurplusRsp
import com.galdalio.clash.net.http.entity.RechargeInfoRsp
import com.galdalio.clash.net.http.entity.RegisterRsp
import com.galdalio.clash.net.http.entity.SendSmsRsp
import com.galdalio.clash.net.http.entity.StartingBeans
import com.galdalio.clash.net.http.entity.SubscriptionRsp
import com.galdalio.clash.net.http.entity.TestRsp
import com.galdalio.clash.net.http.entity.UploadParamData
import com.galdalio.clash.net.http.entity.VipSignRsp
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The backend's API. Every call is a POST whose request map goes as a JSON body; the calls that
 * also carry a RequestBody send their map as query parameters.
 */
interface HttpApi {

    // ---- account ----

    /** phoneNumber, password, checkPassword (plain). */
    @POST("api/user/register")
    suspend fun register(@Body params: Map<String, @JvmSuppressWildcards Any?>): RegisterRsp

    /**
     * data = hex of the AES-encrypted register JSON (androidDevice, password, checkPassword …).
     * params is the request map (typed Any: Retrofit takes no wildcard type such as Map<*, *>).
     */
    @POST("api/user/registerByEncryption")
    suspend fun registerByEncryption(@Body params: Any): RegisterRsp

    /** phoneNumber, password: each hex of AESUtil.encrypt. */
    @POST("api/user/login")
    suspend fun login(@Body params: Map<String, @JvmSuppressWildcards Any?>): LoginRsp

    /** phToken, phoneNumber. */
    @POST("api/user/checkLogin")
    suspend fun checkLogin(@Body params: Map<String, @JvmSuppressWildcards Any?>): CheckLoginRsp

    /** phoneNumber, phToken, password (old), newPassword, checkPassword. */
    @POST("api/user/changePwd")
    suspend fun changePwd(@Body params: Map<String, @JvmSuppressWildcards Any?>): NormalRspChangePsw

    /** phoneNumber: the account name, or the phone/email bound to it. */
    @POST("api/user/phPwdSMSCode")
    suspend fun phPwdSMSCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): SendSmsRsp

    /** phoneNumber, SMSCode, password, checkPassword. */
    @POST("api/user/phChangeForget")
    suspend fun phChangeForget(@Body params: Map<String, @JvmSuppressWildcards Any?>): SendSmsRsp

    /** phoneNumber (phone or email to bind), phToken. */
    @POST("api/user/getSMSCode")
    suspend fun getSMSCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): GetSMSCodeRsp

    /** phoneNumber, vpnAccount, SMSCode, phToken. */
    @POST("api/user/bandPhone")
    suspend fun bandPhone(@Body params: Map<String, @JvmSuppressWildcards Any?>): GetSMSCodeRsp

    /** phoneNumber, phToken. */
    @POST("api/user/vipSign")
    suspend fun vipSign(@Body params: Map<String, @JvmSuppressWildcards Any?>): VipSignRsp

    // ---- app ----

    /** versionName. */
    @POST("api/app/upgrade")
    suspend fun appUpgrade(@Body params: Map<String, @JvmSuppressWildcards Any?>): AppVersionCheckRsp

    @POST("api/app/splashBg")
    suspend fun getSplashBg(@Body params: Map<String, @JvmSuppressWildcards Any?>): StartingBeans

    @POST("api/app/notice")
    suspend fun getRuningNoticeInfo(@Body params: Map<String, @JvmSuppressWildcards Any?>): PhDownloadUrlRsp

    /** phoneNumber, phToken. */
    @POST("api/app/uploadParameters")
    suspend fun getUploadParameters(@Body params: Map<String, @JvmSuppressWildcards Any?>): UploadParamData

    /** phoneNumber, phToken: the subscription URL. */
    @POST("api/app/airportNode")
    suspend fun getAirportNode(@Body params: Map<String, @JvmSuppressWildcards Any?>): SubscriptionRsp

    /** phoneNumber, phToken: opens a connection record. */
    @POST("api/app/startupStatus")
    suspend fun appStartupStatus(@Body params: Map<String, @JvmSuppressWildcards Any?>): AppStartupStatus

    /** Query: connectId (…); body: any report. */
    @POST("api/app/upStatus")
    suspend fun appUpStatus(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any?>,
        @Body body: RequestBody
    ): TestRsp

    /** Query: connectId (…); body: any report. */
    @POST("api/app/stopStatus")
    suspend fun appStopStatus(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any?>,
        @Body body: RequestBody
    ): TestRsp

    /** token (the vpnToken). */
    @POST("api/app/heartBeat")
    suspend fun heartBeat(@Body params: Map<String, @JvmSuppressWildcards Any?>): TestRsp

    /** phoneNumber, phToken. */
    @POST("api/app/shareInfo")
    suspend fun appShareInfo(@Body params: Map<String, @JvmSuppressWildcards Any?>): AppShareInfoRsp

    /** page, pageSize. */
    @POST("api/app/activity")
    suspend fun getActivity(@Body params: Map<String, @JvmSuppressWildcards Any?>): ActivityRsp

    // ---- rewards ----

    /** phoneNumber, phToken. */
    @POST("api/reward/dataInfo")
    suspend fun appDataInfo(@Body params: Map<String, @JvmSuppressWildcards Any?>): AppDataInfoRsp

    /** phoneNumber, phToken: sends a code to the account's bound phone or email. */
    @POST("api/reward/dataSMSCode")
    suspend fun appDataSMSCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): GetSMSCodeRsp

    /** phoneNumber, phToken, SMSCode, payAccount: changes the withdrawal account. */
    @POST("api/reward/dataAlter")
    suspend fun appDataAlter(@Body params: Map<String, @JvmSuppressWildcards Any?>): GetSMSCodeRsp

    /** phoneNumber, rewardAmount, payAccount, phToken. */
    @POST("api/reward/amount")
    suspend fun appRewardAmount(@Body params: Map<String, @JvmSuppressWildcards Any?>): GetSMSCodeRsp

    // ---- recharge and orders ----

    /** phoneNumber, phToken, userId. */
    @POST("api/pay/rechargeInfo")
    suspend fun phRechargeInfo(@Body params: Map<String, @JvmSuppressWildcards Any?>): RechargeInfoRsp

    /** phoneNumber, phToken, gradeId (, payType, pointCardAmount): creates an order. */
    @POST("api/pay/phPay")
    suspend fun phPay(@Body params: Map<String, @JvmSuppressWildcards Any?>): PayRsp

    /** phToken, outTradeNo, payModel, payType, payParam: the pay page of an order. */
    @POST("api/pay/orderPayment")
    suspend fun orderPayment(@Body params: Map<String, @JvmSuppressWildcards Any?>): PayRsp

    /** Query: phoneNumber, phToken, gradeId (, payType); body: any. */
    @POST("api/pay/clientSecret")
    suspend fun getPayClientSecret(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any?>,
        @Body body: RequestBody
    ): PayUploadParamData

    /** phoneNumber, phToken, gradeId. */
    @POST("api/pay/bilaiPay")
    suspend fun bilaiPay(@Body params: Map<String, @JvmSuppressWildcards Any?>): PayRsp

    /** phoneNumber, phToken, gradeId. */
    @POST("api/pay/bilaiWebPay")
    suspend fun bilaiWebPay(@Body params: Map<String, @JvmSuppressWildcards Any?>): PayRsp

    /** outTradeNo. */
    @POST("api/pay/qrPayStatus")
    suspend fun appQRPayStatus(@Body params: Map<String, @JvmSuppressWildcards Any?>): PayStatusRsp

    /** outTradeNo. */
    @POST("api/pay/biLaiPayStatus")
    suspend fun biLaiPayStatus(@Body params: Map<String, @JvmSuppressWildcards Any?>): PayStatusRsp

    /** phoneNumber, phToken, page, pageSize: the expenses record. */
    @POST("api/pay/orderList")
    suspend fun phOrderList(@Body params: Map<String, @JvmSuppressWildcards Any?>): OrderListRsp

    /** phoneNumber, phToken. */
    @POST("api/pointCard/surplus")
    suspend fun getPointCardSurplus(@Body params: Map<String, @JvmSuppressWildcards Any?>): PointCardSurplusRsp

    /** phoneNumber, phToken, cardNo. */
    @POST("api/pointCard/recharge")
    suspend fun pointCardSurplusRecharge(@Body params: Map<String, @JvmSuppressWildcards Any?>): PointCardSurplusRsp
}
