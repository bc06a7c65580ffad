package com.galdalio.clash.util

import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.StandInKeys
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AESUtilTest {

    private fun decrypt(hex: String, key: String, iv: String): String {
        val bytes = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return String(cipher.doFinal(bytes), Charsets.UTF_8)
    }

    @Test
    fun registerPayloadDecryptsWithTheStandInRegisterKeys() {
        // The request SplashActivity.doRegisterByEncryption builds.
        val json = JsonObject()
        json.addProperty("password", "123456")
        json.addProperty("checkPassword", "123456")
        json.addProperty("invitationCode", "198806")
        json.addProperty("from", "5")
        json.addProperty("androidDevice", "设备-0123456789abcdef")
        val hex = AESUtil.byteArrayToHexStr(
            AESUtil.RegisterEncrypt(json.toString(), StandInKeys.registerKey(), StandInKeys.registerIv())
        )
        assertEquals(0, hex.length % 32)
        assertEquals(json.toString(), decrypt(hex, StandInKeys.registerKey(), StandInKeys.registerIv()))
    }

    @Test
    fun hexIsTwoUpperCaseDigitsPerByte() {
        assertEquals("00FF7F80", AESUtil.byteArrayToHexStr(byteArrayOf(0, -1, 127, -128)))
        assertEquals("", AESUtil.byteArrayToHexStr(null))
    }
}
