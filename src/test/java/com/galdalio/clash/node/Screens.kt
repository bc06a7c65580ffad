package com.galdalio.clash.node

import com.galdalio.clash.start.Host
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import standin.backend.BackendServer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Helpers of the node and mode tests. */
object Screens {
    /** Runs the screens until [text] shows (at most [millis]); answers whether it did. */
    fun Host.waitFor(text: String, millis: Long = 8000): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            if (describe().contains(text)) return true
            run(100)
        }
        return false
    }

    /** Registers and logs in an account on [server] and answers its subscription address. */
    fun subscription(server: BackendServer, name: String = "nodes01", password: String = "secret1"): String {
        val client = OkHttpClient()
        fun call(path: String, vararg fields: Pair<String, String>): com.google.gson.JsonObject {
            val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
            val request = Request.Builder().url(server.baseUrl() + "/api/" + path).post(body).build()
            client.newCall(request).execute().use {
                return com.google.gson.JsonParser.parseString(it.body!!.string()).asJsonObject
            }
        }
        call("user/register", "phoneNumber" to name, "password" to password, "checkPassword" to password)
        val login = call("user/login", "phoneNumber" to aes(name), "password" to aes(password))
        val phToken = login.getAsJsonObject("data").get("phToken").asString
        return call("app/airportNode", "phToken" to phToken, "phoneNumber" to name).get("data").asString
    }

    private fun aes(text: String): String {
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(standin.StandInKeys.aesKey().toByteArray(), "AES"),
            IvParameterSpec(standin.StandInKeys.aesIv().toByteArray()),
        )
        return c.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
