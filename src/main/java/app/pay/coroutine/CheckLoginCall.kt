/*
 * Builds the login-check request from locally stored values and returns the result of
 * retrofit.checkLogin.
 */
package app.pay.coroutine

import com.tencent.mmkv.MMKV
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.util.CommonUtils

/** retrofit.checkLogin with the stored ph_token and remembered user name */
suspend fun checkLoginCall(
    retrofit: HttpApi
) = run {
    // A missing token or user name falls back to an empty string, so the request is still sent.
    val phToken = MMKV.defaultMMKV().decodeString("ph_token", "")!!
    val phoneNumber = CommonUtils.getMmkvString("remember_username", "")
    val params = mutableMapOf("phToken" to phToken, "phoneNumber" to phoneNumber)
    retrofit.checkLogin(params)
}
