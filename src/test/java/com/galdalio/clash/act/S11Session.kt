package com.galdalio.clash.act

import com.galdalio.clash.net.http.HttpApi
import android.widget.TextView
import com.tencent.mmkv.MMKV
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.runBlocking
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import standin.StandInKeys
import standin.backend.BackendServer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A signed-in account on the backend stand-in, stored where the app reads it (as login leaves it). */
object S11Session {
    private fun hex(text: String): String {
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(StandInKeys.aesKey().toByteArray(), "AES"),
            IvParameterSpec(StandInKeys.aesIv().toByteArray()))
        return c.doFinal(text.toByteArray()).joinToString("") { "%02X".format(it) }
    }

    fun signIn(server: BackendServer, name: String): HttpApi = runBlocking {
        val api = Retrofit.Builder().baseUrl(server.baseUrl() + "/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(HttpApi::class.java)
        api.register(mapOf("phoneNumber" to name, "password" to "secret1", "checkPassword" to "secret1"))
        val login = api.login(mapOf("phoneNumber" to hex(name), "password" to hex("secret1")))
        val kv = MMKV.defaultMMKV()
        kv.encode("current_host", server.baseUrl())
        kv.encode("remember_username", name)
        kv.encode("ph_token", login.data!!.phToken)
        kv.encode("user_id", login.data!!.userId)
        kv.encode("vpn_valid_period", login.data!!.vpnExpireTime)
        api
    }

    /** The text of the latest toast (RxToast shows its text in a view of its own). */
    fun lastToast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
}
