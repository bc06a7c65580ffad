package com.galdalio.clash.util

import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.StandInKeys
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AESUtilTest {

    @Test
    fun registerPayloadDecryptsWithTheStandInRegisterKeys() {
        // The request SplashActivity.doRegisterByEncryption builds.
        val json = JsonObject()
        json.addProperty("password", "123456")
        json.addProperty("androidDevice", "设备-0123456789abcdef")
        val hex = AESUtil.byteArrayToHexStr(
            AESUtil.RegisterEncrypt(json.toString(), StandInKeys.registerKey(), StandInKeys.registerIv())
        )
        // Reads two hex digits per byte, so "0aff" gives 0x0A and 0xFF, and toByte() turns 255
        // into -1.
        val bytes = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(StandInKeys.registerKey().toByteArray(), "AES"),
            IvParameterSpec(StandInKeys.registerIv().toByteArray()))
        assertEquals(json.toString(), String(cipher.doFinal(bytes), Charsets.UTF_8))
    }
}
