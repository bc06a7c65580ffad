package com.galdalio.clash.screens

import android.widget.TextView
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.start.Host
import com.tencent.mmkv.MMKV
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import standin.StandInKeys
import standin.backend.BackendServer

/** What the issue-10 screen tests share: a signed-in account on the backend stand-in, toasts. */
object S10 {
    fun api(server: BackendServer): HttpApi = Retrofit.Builder().baseUrl(server.baseUrl() + "/")
        .addConverterFactory(GsonConverterFactory.create()).build().create(HttpApi::class.java)

    private fun hexAes(text: String): String {
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(StandInKeys.aesKey().toByteArray(), "AES"),
            IvParameterSpec(StandInKeys.aesIv().toByteArray()))
        return c.doFinal(text.toByteArray()).joinToString("") { "%02X".format(it) }
    }

    /** Login as LoginActivity sends it; "1000" and the tokens when the password is right. */
    fun login(server: BackendServer, name: String, pwd: String) = runBlocking {
        api(server).login(mapOf("phoneNumber" to hexAes(name), "password" to hexAes(pwd)))
    }

    /** Registers [name], logs in and keeps the session where the app keeps it. */
    fun signIn(server: BackendServer, name: String, pwd: String = "123456") {
        runBlocking { api(server).register(mapOf("phoneNumber" to name, "password" to pwd, "checkPassword" to pwd)) }
        val kv = MMKV.defaultMMKV()
        kv.encode("current_host", server.baseUrl())
        kv.encode("remember_username", name)
        kv.encode("ph_token", login(server, name, pwd).data!!.phToken)
    }

    /** Runs the host until [done] holds (at most [millis] of wall-clock time). */
    fun waitFor(host: Host, millis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) host.run(100)
    }

    fun text(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

    fun lastToast(): String =
        ((ShadowToast.getLatestToast()?.view as? TextView)?.text ?: ShadowToast.getTextOfLatestToast() ?: "").toString()
}
