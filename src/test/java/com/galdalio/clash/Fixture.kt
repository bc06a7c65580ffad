package com.galdalio.clash

import android.content.Intent
import android.widget.TextView
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.NetService
import com.galdalio.clash.entity.LoginData
import com.galdalio.clash.start.Host
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.StandInKeys
import standin.backend.BackendServer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * What the app's tests share: the start's [Host], the backend stand-in (started when first used),
 * an account signed in as login leaves it, waiting on the screens, the last toast.
 */
@RunWith(RobolectricTestRunner::class)
abstract class Fixture {
    val app = RuntimeEnvironment.getApplication()
    val host = Host()
    private val backend = lazy { BackendServer.start(0) }
    val server by backend
    val kv: MMKV get() = MMKV.defaultMMKV()

    @After
    fun stopBackend() {
        host.close() // its work ends with the test, before the backend goes
        if (backend.isInitialized()) server.stop()
    }

    /** The app's requests on the host in use. */
    fun api(): HttpApi = NetService.getInstances().createHttps(HttpApi::class.java)

    /** A field encrypted as LoginActivity sends it (AES/CBC, upper-case hex). */
    fun aes(text: String): String {
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(StandInKeys.aesKey().toByteArray(), "AES"),
            IvParameterSpec(StandInKeys.aesIv().toByteArray()))
        return c.doFinal(text.toByteArray()).joinToString("") { "%02X".format(it) }
    }

    /** Points the app at the backend stand-in and creates an account there. */
    fun account(name: String, pwd: String = "123456") {
        kv.encode("current_host", server.baseUrl())
        kv.encode("router_host", setOf(server.baseUrl()))
        runBlocking { api().register(mapOf("phoneNumber" to name, "password" to pwd, "checkPassword" to pwd)) }
    }

    fun login(name: String, pwd: String) =
        runBlocking { api().login(mapOf("phoneNumber" to aes(name), "password" to aes(pwd))) }

    /** Creates the account [name] and keeps its session where login leaves it. */
    fun signIn(name: String, pwd: String = "123456"): LoginData {
        account(name, pwd)
        val data = login(name, pwd).data!!
        kv.encode("remember_username", name)
        kv.encode("token", data.vpnToken)
        kv.encode("ph_token", data.phToken)
        kv.encode("user_id", data.userId)
        kv.encode("expired", data.expired ?: true)
        kv.encode("vpn_valid_period", data.vpnExpireTime)
        return data
    }

    /** Signs [name] in and answers the account's subscription address. */
    fun subscription(name: String): String {
        val token = signIn(name).phToken
        return runBlocking { api().getAirportNode(mapOf("phoneNumber" to name, "phToken" to token)) }.data
    }

    /** The main screen opened on a signed-in account, disconnected. */
    fun openMain(name: String) {
        signIn(name)
        HomeFragment.clashRunning = false
        host.start(Intent(app, UIMainActivity::class.java))
        host.run(1500)
    }

    /** Runs [on] until [done] holds, at most [millis]; answers whether it holds. */
    fun waitFor(millis: Long = 10_000, on: Host = host, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) on.run(100)
        return done()
    }

    fun text(id: Int): String = app.getString(id)

    /** The latest toast's text (RxToast shows it in a view of its own), or "". */
    fun lastToast(): String =
        ((ShadowToast.getLatestToast()?.view as? TextView)?.text ?: ShadowToast.getTextOfLatestToast() ?: "").toString()
}
