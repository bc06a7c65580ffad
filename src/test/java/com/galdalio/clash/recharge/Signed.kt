package com.galdalio.clash.recharge

import android.os.Looper
import android.widget.TextView
import com.galdalio.clash.net.http.HttpApi
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import standin.StandInKeys
import standin.backend.BackendServer
import java.time.Duration
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A signed-in account on the backend stand-in, kept where the app reads it (as login leaves it). */
class Signed(val server: BackendServer, val name: String) {
    val api: HttpApi = Retrofit.Builder().baseUrl(server.baseUrl() + "/")
        .addConverterFactory(GsonConverterFactory.create()).build().create(HttpApi::class.java)
    val phToken: String

    init {
        runBlocking { api.register(mapOf("phoneNumber" to name, "password" to "pw1234", "checkPassword" to "pw1234")) }
        val data = runBlocking { api.login(mapOf("phoneNumber" to aes(name), "password" to aes("pw1234"))) }.data!!
        phToken = data.phToken!!
        val kv = MMKV.defaultMMKV()
        kv.encode("current_host", server.baseUrl())
        kv.encode("router_host", setOf(server.baseUrl()))
        kv.encode("remember_username", name)
        kv.encode("ph_token", phToken)
        kv.encode("user_id", data.userId)
        kv.encode("vpn_valid_period", data.vpnExpireTime)
    }

    private fun aes(text: String): String {
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(StandInKeys.aesKey().toByteArray(), "AES"),
            IvParameterSpec(StandInKeys.aesIv().toByteArray()))
        return c.doFinal(text.toByteArray()).joinToString("") { "%02X".format(it) }
    }

    companion object {
        /** Runs the main looper until [done] holds (at most 10 s). */
        fun waitFor(what: String, seen: () -> Any? = { null }, done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done()) {
                assertTrue("waited for $what; seen: ${seen()}", System.currentTimeMillis() < end)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
        }

        fun lastToast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
    }
}
