package com.galdalio.clash.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.galdalio.clash.app.MainApplication
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding of the request fields. The keys are not kept here: `encrypt` uses the
 * login-field key and IV (KEY2/IV2) that the VPN service hands to the splash screen
 * (MainApplication.setKEY2/setIV2); the register request brings its own key and IV.
 */
object AESUtil {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private val HEX = "0123456789ABCDEF".toCharArray()

    /** Encrypts [content] (UTF-8; null as empty) with KEY2 and IV2. */
    @JvmStatic
    fun encrypt(content: String?): ByteArray =
        crypt(Cipher.ENCRYPT_MODE, (content ?: "").toByteArray(Charsets.UTF_8), MainApplication.getKEY2(), MainApplication.getIV2())

    /** Encrypts the register JSON with the register [key] and [iv]. */
    @JvmStatic
    fun RegisterEncrypt(json: String, key: String, iv: String): ByteArray =
        crypt(Cipher.ENCRYPT_MODE, json.toByteArray(Charsets.UTF_8), key, iv)

    private fun crypt(mode: Int, data: ByteArray, key: String, iv: String): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(mode, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(iv.toByteArray(Charsets.UTF_8)))
        return cipher.doFinal(data)
    }

    /** Upper-case hex, two digits a byte; null gives "". */
    @JvmStatic
    fun byteArrayToHexStr(bytes: ByteArray?): String {
        if (bytes == null) return ""
        val out = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt() and 0xFF
            out.append(HEX[v ushr 4]).append(HEX[v and 0x0F])
        }
        return out.toString()
    }

    /**
     * The [algorithm] digests ("SHA256", "MD5", "SHA1") of the signing certificates of [packageName],
     * upper-case hex; null when the package is not installed.
     */
    @JvmStatic
    fun getSingInfo(context: Context, packageName: String, algorithm: String): ArrayList<String>? {
        val signatures: Array<Signature> = try {
            val pm = context.packageManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo
                when {
                    info == null -> emptyArray()
                    info.hasMultipleSigners() -> info.apkContentsSigners
                    else -> info.signingCertificateHistory
                } ?: emptyArray()
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: emptyArray()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
        val result = ArrayList<String>()
        for (signature in signatures) {
            val digest = MessageDigest.getInstance(algorithm).digest(signature.toByteArray())
            result.add(byteArrayToHexStr(digest))
        }
        return result
    }
}
