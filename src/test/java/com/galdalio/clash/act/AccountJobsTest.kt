package com.galdalio.clash.act

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.galdalio.clash.R
import com.galdalio.clash.start.Host
import com.tencent.mmkv.MMKV
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

/** The account jobs from the start (SplashActivity), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private lateinit var server: BackendServer
    private val kv get() = MMKV.defaultMMKV()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = BackendServer.start(0)
        useHost(server.baseUrl())
    }

    @After
    fun stop() = server.stop()

    private fun useHost(url: String) {
        kv.encode("router_host", setOf(url))
        kv.encode("current_host", url)
    }

    private fun splash(): Host = Host().apply { signPackage(); launch(); run(1500) }

    private fun Host.waitFor(cls: Class<out Activity>): Host {
        val end = System.currentTimeMillis() + 10_000
        while (activity?.javaClass != cls && System.currentTimeMillis() < end) run(200)
        assertEquals(describe(), cls, activity?.javaClass)
        return this
    }

    private fun Host.text(id: String) = (find(id) as TextView).text.toString()

    private fun createAccount(name: String, pwd: String) {
        val body = """{"phoneNumber":"$name","password":"$pwd","checkPassword":"$pwd"}"""
        val request = Request.Builder().url(server.baseUrl() + "/api/user/register")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().close()
    }

    private fun Host.login(name: String, pwd: String) {
        type("et_username", name)
        type("et_password", pwd)
        click("tv_login")
        run(1500)
    }

    @Test
    fun newDeviceSeesChoicesAndCaptchaRegistrationLogsInThenStoredTokenIsChecked() {
        val host = splash()
        assertNotNull(host.find("rl_action_login"))
        assertNotNull(host.find("rl_action_register"))
        // the captcha result starts the device-id registration, then login and the login check
        shadowOf(host.activity).callOnActivityResult(0x0D05, Activity.RESULT_OK,
            Intent().putExtra("REQUEST_CODE_Captcha_Result_Key", "passed"))
        host.waitFor(UIMainActivity::class.java)
        val account = kv.decodeString("remember_username")!!
        assertEquals(0L, server.vpnExpireTime(account))
        assertTrue(kv.decodeBool("expired", false))
        // a device with a stored token: the login check alone
        splash().waitFor(UIMainActivity::class.java)
    }

    @Test
    fun deviceRegistrationRetriesFromTheFailureDialog() {
        useHost("http://127.0.0.1:1")
        val host = splash()
        shadowOf(host.activity).callOnActivityResult(0x0D05, Activity.RESULT_OK, null)
        host.run(1500)
        assertTrue(host.describe(), host.dialog != null)
        useHost(server.baseUrl())
        host.click(app.getString(R.string.retry))
        host.waitFor(UIMainActivity::class.java)
        assertNotNull(kv.decodeString("token"))
    }

    @Test
    fun registerRefusesEmptyNameAndMismatchThenRegisters() {
        val host = splash()
        host.click("rl_action_register")
        host.waitFor(RegisterActivity::class.java)
        host.click("tv_register")
        assertEquals(app.getString(R.string.please_input_username), host.text("tv_username_error"))
        host.type("et_username", "alice01")
        host.type("et_password", "secret1")
        host.type("et_password_check", "secret2")
        host.click("tv_register")
        assertEquals(app.getString(R.string.please_input_password_double_err), host.text("tv_password_error"))
        host.type("et_password_check", "secret1")
        host.click("tv_register")
        host.waitFor(LoginActivity::class.java)
        assertEquals("alice01", kv.decodeString("remember_username"))
        assertEquals(0L, server.vpnExpireTime("alice01"))
    }

    @Test
    fun loginRefusesWrongPasswordAndAcceptsTheRightOne() {
        createAccount("bob001", "right1")
        val host = splash()
        host.click("rl_action_login")
        host.waitFor(LoginActivity::class.java)
        host.click("cb_user_agreement")
        host.login("bob001", "wrong1")
        assertEquals(LoginActivity::class.java, host.activity?.javaClass)
        assertNull(kv.decodeString("token"))
        host.login("bob001", "right1")
        host.waitFor(UIMainActivity::class.java)
        assertNotNull(kv.decodeString("token"))
    }

    @Test
    fun forgottenPasswordIsResetWithTheIssuedCode() {
        createAccount("carl01", "old123")
        val host = splash()
        host.click("rl_action_login")
        host.waitFor(LoginActivity::class.java)
        host.click("tv_forget_pwd")
        host.waitFor(ForGetPwdActivity::class.java)
        host.type("et_username", "carl01")
        host.click("send_sms_tv")
        host.run(1500)
        val code = server.smsCodeFor("carl01")
        assertNotNull(code)
        host.type("et_sms_code", code!!)
        host.type("et_password", "new123")
        host.type("et_password_check", "new123")
        host.click("tv_confirm")
        host.waitFor(LoginActivity::class.java)
        host.click("cb_user_agreement")
        host.login("carl01", "new123")
        host.waitFor(UIMainActivity::class.java)
    }
}
