package com.galdalio.clash.vm

import app.actions.AppUpgradeLambda
import app.pay.coroutine.checkLoginCall
import app.ui.handler.RegisterByEncryptionCall
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService

/**
 * The start's requests (also used by the login screen): registration (plain or encrypted), login,
 * the login check of the stored token, the version check and the splash image. Each result reaches
 * the screen through statusData under its HttpReqType.
 */
class SplashAtyVM : PublicViewMode() {

    private fun api(): HttpApi = NetService.getInstances().createHttps(HttpApi::class.java)

    fun register(requestData: Map<String, String>) {
        val api = api()
        doAsync(HttpReqType.REGISTER) { api.register(requestData) }
    }

    fun registerByEncryption(requestData: Map<String, String>) {
        doAsync(HttpReqType.REGISTER, RegisterByEncryptionCall(api(), requestData))
    }

    /** [phone] and [pwd] are the hex of AESUtil.encrypt of the account name and password. */
    fun login(phone: String, pwd: String) {
        val api = api()
        doAsync(HttpReqType.LOGIN) { api.login(mapOf("phoneNumber" to phone, "password" to pwd)) }
    }

    /** Checks the stored ph_token of the remembered account. */
    fun checkLogin() {
        val api = api()
        doAsync(HttpReqType.CHECK_LOGIN) { checkLoginCall(api) }
    }

    /** Asks whether a newer version than the installed one is out. */
    fun appCheck() {
        val app = MainApplication.getApp()
        @Suppress("DEPRECATION")
        val versionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        doAsync(HttpReqType.App_VERION_CHECK, AppUpgradeLambda(api(), mapOf("versionName" to versionName)))
    }

    fun getSplashBg() {
        val api = api()
        doAsync(HttpReqType.SplashBg) { api.getSplashBg(emptyMap()) }
    }
}
