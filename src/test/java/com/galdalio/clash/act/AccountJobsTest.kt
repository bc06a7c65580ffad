/*
 * Drives the start screen through a host that launches activities and runs the looper for set
 * times, with the app pointed at the test backend before each test. Tests reach the account flows
 * by clicking views by id name, typing into fields, or feeding activity results and HTTP answers
 * straight into SplashActivity. They then wait until the host's current activity is the expected
 * screen. Checks read the app's MMKV store, such as the token, the remembered name and the expiry
 * flag, and the backend's own records of expiry times and issued SMS codes.
 */
package com.galdalio.clash.act

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.AppVersionCheckRsp
import com.galdalio.clash.net.http.entity.AppVersionInfo
import com.galdalio.clash.net.http.entity.RegisterRsp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The account jobs from the start (SplashActivity), against the backend stand-in. */
class AccountJobsTest : Fixture() {
    @Before
    fun start() = useHost(server.baseUrl())

    /**
     * Writes both the host list and the host in use, so the app has only this url to choose. Tests
     * switch it mid-run to make requests fail, then succeed.
     */
    private fun useHost(url: String) {
        kv.encode("router_host", setOf(url))
        kv.encode("current_host", url)
    }

    /**
     * Launches the start screen afresh and gives it 1.5 s of looper time; a second call in one
     * test starts a new launch over the stored state.
     */
    private fun splash() = host.apply { signPackage(); launch(); run(1500) }

    /**
     * Waits for up to waitFor's default 10 s; on failure the message is the host's dump of the
     * screen.
     */
    private fun shows(cls: Class<out Activity>) = assertTrue(host.describe(), waitFor { host.activity?.javaClass == cls })

    /**
     * Fails the test if the view is absent or is not a TextView.
     */
    private fun field(id: String) = (host.find(id) as TextView).text.toString()

    /**
     * Only fills in and submits the form. The 1.5 s run lets the answer arrive but does not wait
     * for a screen change, so callers assert the outcome themselves.
     */
    private fun typeLogin(name: String, pwd: String) {
        host.type("et_username", name)
        host.type("et_password", pwd)
        host.click("tv_login")
        host.run(1500)
    }

    @Test
    fun newDeviceSeesChoicesAndCaptchaRegistrationLogsInThenStoredTokenIsChecked() {
        splash()
        assertNotNull(host.find("rl_action_login"))
        assertNotNull(host.find("rl_action_register"))
        // the captcha result starts the device-id registration, then login and the login check
        shadowOf(host.activity).callOnActivityResult(0x0D05, Activity.RESULT_OK,
            Intent().putExtra("REQUEST_CODE_Captcha_Result_Key", "passed"))
        shows(UIMainActivity::class.java)
        // The device registration chose the account name, so the name is read back from the store
        // rather than known in advance.
        val account = kv.decodeString("remember_username")!!
        // A freshly registered account has no VPN time: the backend records 0 and the app stores
        // the session as expired.
        assertEquals(0L, server.vpnExpireTime(account))
        assertTrue(kv.decodeBool("expired", false))
        // a device with a stored token: the login check alone, then the version check, where an
        // optional upgrade declined goes on to the main screen
        System.setProperty("standin.latestVersion", "99.0.0")
        // The property makes the backend report a newer version. Clearing it in finally stops it
        // from reaching later tests in the same JVM.
        try {
            splash()
            // The cancel button exists only on the upgrade dialog, which appears because the
            // reported version is newer.
            assertTrue(waitFor { host.find("tv_version_cancel") != null })
            host.click("tv_version_cancel")
            shows(UIMainActivity::class.java)
        } finally {
            System.clearProperty("standin.latestVersion")
        }
    }

    @Test
    fun answersWithMissingPartsStillLeadToTheMainScreen() {
        // Each answer relaunches the start screen and calls httpSuccess directly, so no request is
        // made; the request type is picked from the answer's class.
        fun answer(rsp: Any) {
            splash()
            (host.activity as SplashActivity).httpSuccess(HttpStatus.Success(
                if (rsp is RegisterRsp) HttpReqType.REGISTER else HttpReqType.App_VERION_CHECK, rsp))
            host.run(300)
        }
        // a version check without data, or an upgrade without a path, opens the main screen
        answer(AppVersionCheckRsp(200, null))
        shows(UIMainActivity::class.java)
        answer(AppVersionCheckRsp(200, AppVersionInfo(isForce = true, versionPath = "")))
        shows(UIMainActivity::class.java)
        // an upgrade without text offers it with the default text
        answer(AppVersionCheckRsp(200, AppVersionInfo(isUpgrade = true, versionPath = server.baseUrl() + "/download/app.apk")))
        // Compared with the string as the current activity resolves it, so the same resources are
        // used on both sides.
        assertEquals(host.activity!!.getString(R.string.NewVersion), field("tv_version_illustrate"))
        // a registration answered without data logs in with the device id
        account(SplashActivity.username)
        answer(RegisterRsp("10000", null))
        shows(UIMainActivity::class.java)
        assertEquals(SplashActivity.username, kv.decodeString("remember_username"))
        assertNotNull(kv.decodeString("token"))
    }

    @Test
    fun deviceRegistrationRetriesFromTheFailureDialog() {
        // No backend answers at this address, so the device registration fails and leaves a
        // dialog.
        useHost("http://127.0.0.1:1")
        splash()
        // A null result intent is enough to start the device registration.
        shadowOf(host.activity).callOnActivityResult(0x0D05, Activity.RESULT_OK, null)
        host.run(1500)
        assertTrue(host.describe(), host.dialog != null)
        // Pointing back at the backend before the retry makes the retried request the one that
        // succeeds.
        useHost(server.baseUrl())
        host.click(text(R.string.retry))
        shows(UIMainActivity::class.java)
        assertNotNull(kv.decodeString("token"))
    }

    @Test
    fun registerRefusesEmptyNameAndMismatchThenRegisters() {
        splash()
        host.click("rl_action_register")
        shows(RegisterActivity::class.java)
        // Submitting with every field empty reports the username error first.
        host.click("tv_register")
        assertEquals(text(R.string.please_input_username), field("tv_username_error"))
        host.type("et_username", "alice01")
        host.type("et_password", "secret1")
        host.type("et_password_check", "secret2")
        host.click("tv_register")
        assertEquals(text(R.string.please_input_password_double_err), field("tv_password_error"))
        host.type("et_password_check", "secret1")
        host.click("tv_register")
        // A successful registration returns to login, remembers the name, and leaves the account
        // with no VPN time.
        shows(LoginActivity::class.java)
        assertEquals("alice01", kv.decodeString("remember_username"))
        assertEquals(0L, server.vpnExpireTime("alice01"))
    }

    @Test
    fun loginRefusesWrongPasswordAndAcceptsTheRightOne() {
        // The account exists on the backend before any screen is opened.
        account("bob001", "right1")
        splash()
        host.click("rl_action_login")
        shows(LoginActivity::class.java)
        // The agreement box is ticked once; both attempts below run with it ticked.
        host.click("cb_user_agreement")
        typeLogin("bob001", "wrong1")
        // A refused password keeps the login screen in front and stores no token.
        assertEquals(LoginActivity::class.java, host.activity?.javaClass)
        assertNull(kv.decodeString("token"))
        typeLogin("bob001", "right1")
        shows(UIMainActivity::class.java)
        assertNotNull(kv.decodeString("token"))
    }

    @Test
    fun forgottenPasswordIsResetWithTheIssuedCode() {
        account("carl01", "old123")
        splash()
        host.click("rl_action_login")
        shows(LoginActivity::class.java)
        host.click("tv_forget_pwd")
        shows(ForGetPwdActivity::class.java)
        host.type("et_username", "carl01")
        host.click("send_sms_tv")
        host.run(1500)
        // The code comes from the backend's record of what it issued for this name.
        val code = server.smsCodeFor("carl01")
        assertNotNull(code)
        host.type("et_sms_code", code!!)
        host.type("et_password", "new123")
        host.type("et_password_check", "new123")
        host.click("tv_confirm")
        shows(LoginActivity::class.java)
        host.click("cb_user_agreement")
        // Reaching the main screen with the new password shows the reset took effect.
        typeLogin("carl01", "new123")
        shows(UIMainActivity::class.java)
    }
}
