package com.galdalio.clash.main

import android.content.Intent
import android.widget.TextView
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.start.Host
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import standin.StandInKeys
import standin.backend.BackendServer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * A signed-in account of the backend stand-in (stored as the start leaves it: name, tokens,
 * expiry) and the main screen opened on it through the Host.
 */
class MainFixture {
    val app = RuntimeEnvironment.getApplication()
    val host = Host()
    val server: BackendServer = BackendServer.start(0)
    val name = "s7user"

    fun open(): UIMainActivity {
        val api = Retrofit.Builder().baseUrl(server.baseUrl() + "/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(HttpApi::class.java)
        val data = runBlocking {
            api.register(mapOf("phoneNumber" to name, "password" to "123456", "checkPassword" to "123456"))
            api.login(mapOf("phoneNumber" to aes(name), "password" to aes("123456"))).data!!
        }
        MMKV.defaultMMKV().apply {
            encode("current_host", server.baseUrl())
            encode("router_host", setOf(server.baseUrl()))
            encode("remember_username", name)
            encode("token", data.vpnToken)
            encode("ph_token", data.phToken)
            encode("user_id", data.userId)
            encode("expired", data.expired ?: true)
            encode("vpn_valid_period", data.vpnExpireTime)
        }
        // the running flag is shared state of the process: each test begins disconnected
        HomeFragment.clashRunning = false
        host.start(Intent(app, UIMainActivity::class.java))
        host.run(1500)
        return host.activity as UIMainActivity
    }

    val main: UIMainActivity get() = UIMainActivity.mActivity

    fun string(id: Int): String = main.resources.getString(id)

    /** Text of the last toast shown (RxToast shows its text in a TextView). */
    fun toast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** Runs the looper until [done] holds or [millis] have passed. */
    fun waitFor(millis: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) host.run(100)
        return done()
    }

    fun close() = server.stop()

    private fun aes(text: String): String {
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(StandInKeys.aesKey().toByteArray(), "AES"),
            IvParameterSpec(StandInKeys.aesIv().toByteArray()))
        return c.doFinal(text.toByteArray()).joinToString("") { "%02X".format(it) }
    }
}
