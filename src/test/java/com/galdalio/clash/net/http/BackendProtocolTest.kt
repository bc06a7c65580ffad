package com.galdalio.clash.net.http

import app.actions.AirportNodeLambda
import app.actions.AppStartupStatusLambda
import app.actions.AppStopStatusLambda
import app.actions.AppUpStatusLambda
import app.pay.coroutine.appQrPayStatusCall
import app.pay.coroutine.phPayCall
import app.pay.coroutine.phRechargeInfoCall
import app.ui.handler.AppDataInfoCall
import app.ui.handler.AppRewardAmountCall
import app.ui.handler.AppShareInfoFetcher
import app.ui.handler.ChangePwdRequester
import app.ui.handler.OrderListFetcher
import app.ui.handler.PointCardRechargeCoroutine
import app.ui.handler.RegisterByEncryptionCall
import app.ui.handler.activityFetchCoroutine
import com.galdalio.clash.entity.CheckLoginRsp
import com.galdalio.clash.net.http.entity.AppDataInfoRsp
import com.galdalio.clash.net.http.entity.AppStartupStatus
import com.galdalio.clash.net.http.entity.GetSMSCodeRsp
import com.galdalio.clash.net.http.entity.NormalRspChangePsw
import com.galdalio.clash.net.http.entity.OrderListRsp
import com.galdalio.clash.net.http.entity.PointCardSurplusRsp
import com.galdalio.clash.net.http.entity.RegisterRsp
import com.galdalio.clash.net.http.entity.SubscriptionRsp
import com.galdalio.clash.net.http.entity.TestRsp
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import standin.StandInKeys
import standin.backend.BackendServer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The app's calls (the first commit's *Call / *Lambda pieces) against the backend stand-in. */
class BackendProtocolTest {
    private lateinit var server: BackendServer
    private lateinit var api: HttpApi
    private val http = OkHttpClient()

    @Before
    fun start() {
        server = BackendServer.start(0)
        api = Retrofit.Builder().baseUrl(server.baseUrl() + "/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(HttpApi::class.java)
    }

    @After
    fun stop() = server.stop()

    private fun hexAes(text: String, key: String, iv: String): String {
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return c.doFinal(text.toByteArray()).joinToString("") { "%02X".format(it) }
    }

    private fun registerDevice(device: String) = runBlocking {
        val json = """{"password":"123456","checkPassword":"123456","androidDevice":"$device"}"""
        val data = hexAes(json, StandInKeys.registerKey(), StandInKeys.registerIv())
        RegisterByEncryptionCall(api, mapOf("data" to data)).invoke() as RegisterRsp
    }

    private fun login(name: String, pwd: String) = runBlocking {
        api.login(mapOf("phoneNumber" to hexAes(name, StandInKeys.aesKey(), StandInKeys.aesIv()),
            "password" to hexAes(pwd, StandInKeys.aesKey(), StandInKeys.aesIv())))
    }

    private fun session(name: String): Map<String, Any> {
        registerDevice(name)
        return mapOf("phoneNumber" to name, "phToken" to login(name, "123456").data!!.phToken!!)
    }

    @Test
    fun registerLoginAndCheckLoginStayExpired() = runBlocking {
        val first = registerDevice("dev-1")
        assertEquals("10000", first.code)
        assertEquals("dev-1", first.data!!.phoneNumber)
        assertEquals("20062", registerDevice("dev-1").code)
        // register by name: RegisterActivity encrypts with the login key
        val byName = hexAes("""{"androidDevice":"bob","password":"pw","checkPassword":"pw"}""",
            StandInKeys.aesKey(), StandInKeys.aesIv())
        assertEquals("10000", (RegisterByEncryptionCall(api, mapOf("data" to byName))() as RegisterRsp).code)
        assertEquals("10003", (RegisterByEncryptionCall(api, mapOf("data" to "00ff"))() as RegisterRsp).code)

        assertEquals("1001", login("dev-1", "wrong").code)
        val ok = login("dev-1", "123456")
        assertEquals("1000", ok.code)
        val check: CheckLoginRsp = api.checkLogin(mapOf("phToken" to ok.data!!.phToken, "phoneNumber" to "dev-1"))
        assertEquals(0, check.code)
        assertEquals(0L, check.data!!.vpnExpireTime)
        assertEquals(true, check.data!!.expired)
        assertNotEquals(0, api.checkLogin(mapOf("phToken" to "unknown", "phoneNumber" to "dev-1")).code)
    }

    @Test
    fun smsCodesResetPasswordAndBind() = runBlocking {
        val s = session("carol")
        assertEquals("1000", api.phPwdSMSCode(mapOf("phoneNumber" to "carol")).code)
        val reset = mapOf("phoneNumber" to "carol", "password" to "newpw", "checkPassword" to "newpw")
        assertEquals("1003", api.phChangeForget(reset + ("SMSCode" to "000000x")).code)
        assertEquals("1000", api.phChangeForget(reset + ("SMSCode" to BackendServer.lastSmsCode("carol"))).code)
        assertEquals("1000", login("carol", "newpw").code)

        val token = login("carol", "newpw").data!!.phToken
        assertEquals(1000, api.getSMSCode(mapOf("phoneNumber" to "13800000000", "phToken" to token)).code)
        val bind = mapOf("phoneNumber" to "13800000000", "vpnAccount" to "carol", "phToken" to token)
        assertEquals(1003, api.bandPhone(bind + ("SMSCode" to "999999x")).code)
        val code = BackendServer.lastSmsCode("13800000000")
        assertEquals(1000, api.bandPhone(bind + ("SMSCode" to code)).code)
        assertEquals("1000", login("13800000000", "newpw").code)
        assertEquals(1088, (ChangePwdRequester(api, s) as NormalRspChangePsw).code)
    }

    @Test
    fun changePasswordChecksTheOldOne() = runBlocking {
        val s = session("dave")
        val wrong = ChangePwdRequester(api, s + mapOf("password" to "bad", "newPassword" to "x1")) as NormalRspChangePsw
        assertEquals(1001, wrong.code)
        val right = ChangePwdRequester(api, s + mapOf("password" to "123456", "newPassword" to "x1")) as NormalRspChangePsw
        assertEquals(1000, right.code)
        assertEquals("1000", login("dave", "x1").code)
    }

    @Test
    fun subscriptionAndConnectionReports() = runBlocking {
        val s = session("erin")
        val sub = AirportNodeLambda(api, s)() as SubscriptionRsp
        assertEquals("1000", sub.code)
        val yaml = http.newCall(Request.Builder().url(sub.data).build()).execute().body!!.string()
        assertTrue(yaml.contains("proxies:") && yaml.contains("[JP] 日本 01") && yaml.contains("type: url-test"))
        assertEquals("1088", (AirportNodeLambda(api, mapOf("phToken" to "nope"))() as SubscriptionRsp).code)

        val id = (AppStartupStatusLambda(api, s)() as AppStartupStatus).data!!.id!!
        val body = "{}".toRequestBody()
        assertEquals(1000, (AppUpStatusLambda(api, mapOf("connectId" to id), body)() as TestRsp).code)
        assertEquals(1000, (AppStopStatusLambda(api, mapOf("connectId" to id), body)() as TestRsp).code)
        assertEquals(1006, (AppUpStatusLambda(api, mapOf("connectId" to id), body)() as TestRsp).code)
    }

    @Test
    fun ordersNeverGetPaidAndNothingExtendsValidity() = runBlocking {
        val s = session("frank")
        val plans = phRechargeInfoCall(api, HashMap(s))
        assertEquals("1000", plans.code)
        val order = phPayCall(api, HashMap(s + ("gradeId" to plans.data!![0].id!!)))
        assertEquals("1000", order.code)
        val no = order.data!!.outTradeNo!!
        assertEquals(0, appQrPayStatusCall(api, hashMapOf<String, Any>("outTradeNo" to no)).data!!.payStatus)
        val list = OrderListFetcher(api, HashMap(s + mapOf("page" to 1, "pageSize" to 10))).fetch() as OrderListRsp
        assertEquals(no, list.data!!.single().outTradeNo)
        assertEquals("1007", phPayCall(api, HashMap(s + ("gradeId" to 99))).code)
        assertNotEquals("1000", api.vipSign(s).code)
        val card = PointCardRechargeCoroutine(api, HashMap(s + ("cardNo" to "AB12cd34EF56gh78")))() as PointCardSurplusRsp
        assertEquals(1009, card.code)
        assertEquals(0L, api.checkLogin(s).data!!.vpnExpireTime)
    }

    @Test
    fun rewardsShareAndActivityPages() = runBlocking {
        val s = session("gina")
        assertEquals("0.00", (AppDataInfoCall(api, s)() as AppDataInfoRsp).data!!.rewardTotalAmount)
        val withdraw = AppRewardAmountCall(api, s + mapOf("rewardAmount" to "20", "payAccount" to "gina@pay"))()
        assertEquals(1013, (withdraw as GetSMSCodeRsp).code)
        assertEquals(1000, AppShareInfoFetcher(api, s).fetch().code)
        assertEquals(1088, AppShareInfoFetcher(api, mapOf("phToken" to "x")).fetch().code)
        val page2 = activityFetchCoroutine(api, hashMapOf<String, Any>("page" to 2, "pageSize" to 5)) as com.galdalio.clash.net.http.entity.ActivityRsp
        assertEquals(listOf(6, 7, 8, 9, 10), page2.data!!.map { it.id })
        assertTrue(page2.data!![0].redirectLink!!.startsWith(server.baseUrl()))
    }

    @Test
    fun uploadStoreTakesOnlyIssuedKeys() = runBlocking {
        val s = session("hank")
        val key = api.getUploadParameters(s).data!!.credentials!!.accessKeyId
        fun put(auth: String) = http.newCall(Request.Builder().url(server.baseUrl() + "/example-bucket/app/errlog/h.txt")
            .header("Authorization", auth).put("log".toRequestBody()).build()).execute().use { it.code }
        assertEquals(403, put("OSS STS.unknown:sig"))
        assertEquals(200, put("OSS $key:sig"))
        assertEquals("log", String(server.uploadedObject("/example-bucket/app/errlog/h.txt")))
    }
}
