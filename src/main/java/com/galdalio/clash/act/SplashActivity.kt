/*
 * Runs app startup: it applies the stored language, asks for a splash background, derives
 * registration keys from an IClashManager using this app's first signature, resolves hosts, and
 * then either shows the login and register buttons or continues a saved session. Network results
 * come back through httpSuccess and httpFailure, keyed by request type, and each success starts
 * the next request: register leads to login, login to a login check, the login check to a version
 * check, and the version check to the main screen or an update dialog. Steps share state through
 * MMKV keys such as token, is_register and remember_username, and through the companion fields,
 * which startSplashFlow must fill before any registration can be sent.
 */
package com.galdalio.clash.act

import app.ui.handler.DialogActionClickListener
import app.ui.handler.DismissDialogCallback
import app.ui.handler.IgnoreBooleanLambda
import app.ui.handler.MultiActionLambda
import app.ui.handler.RegisterCallback
import app.ui.handler.SplashClickListener
import app.ui.handler.SplashCloseDialogHandler
import app.ui.handler.SplashExitDialogHandler
import app.ui.handler.SplashFinishDialogHandler
import app.ui.handler.SplashRegisterDialogHandler

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.service.ClashManager
import com.pelvarel.vpn.service.remote.IClashManager
import com.pelvarel.vpn.service.remote.wrap
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.entity.CheckLoginRsp
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.AppVersionCheckRsp
import com.galdalio.clash.net.http.entity.LoginRsp
import com.galdalio.clash.net.http.entity.RegisterRsp
import com.galdalio.clash.net.http.entity.StartingBeans
import com.galdalio.clash.util.AESUtil
import com.galdalio.clash.util.Utils
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.DialogAgreementPrivacyChoose
import com.galdalio.clash.view.dialog.DialogAppVersion
import com.galdalio.clash.view.dialog.DialogDoMainChoose
import com.galdalio.clash.view.dialog.RxDialogSureCancel
import com.galdalio.clash.vm.SplashAtyVM

import java.io.File
import java.util.HashSet
import java.util.Locale

import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {
    private lateinit var splashAtyVM: SplashAtyVM
    var dialogAgreementPrivacyChoose: DialogAgreementPrivacyChoose? = null
    var errorTotal = 0
    var dialogDoMainChoose: DialogDoMainChoose? = null
    /**
     * Updated by checkPermissions for each permission it checks. Whatever it holds after the last
     * check is what the next requestPermissions call asks for.
     */
    private val missingPermissions = HashSet<String>()
    /**
     * When this set is empty, checkPermissions changes nothing, and its result depends only on
     * entries already in missingPermissions.
     */
    private val requiredPermissions = HashSet<String>()
    /**
     * These request codes tell apart the results that come back to onRequestPermissionsResult and
     * onActivityResult.
     */
    private val permissionRequestCode = 0X01
    val settingsRequestCode = 0X02
    private val captchaRequestCode = 0X0D05
    private lateinit var rlMain: RelativeLayout
    private lateinit var rlPb: View
    private lateinit var ll_action: View
    /**
     * Filled from the captcha activity result or from CaptchaJsInterface. doRegisterByEncryption
     * adds it to the request body only when it is non-empty.
     */
    private var captchaVerifyParam: String = ""
    /**
     * Read once in onCreate and used as the message of every retry or cancel dialog below.
     */
    private var errorTips = ""

    companion object {
        /**
         * Set by startSplashFlow from Utils.getUniqueID. It is sent as the device field and used
         * as the fallback remembered account. Reading it before startSplashFlow runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var username: String
        /**
         * Both stay empty until startSplashFlow gets them from IClashManager. While either is
         * empty, doRegisterByEncryption builds its body but sends nothing.
         */
        var registerKey: String = ""
        var registerIV2: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        super.onCreate(savedInstanceState)

        errorTips = resources.getString(R.string.splashErrorTips)

        // The view model is created and observed before startSplashFlow, so the results of
        // requests started during onCreate reach httpSuccess and httpFailure.
        splashAtyVM = ViewModelProvider(this).get(SplashAtyVM::class.java)
        observe(this, splashAtyVM)

        setContentView(R.layout.layout_splash_activity)
        // The views are looked up before startSplashFlow because isNeedRegister can run inside it
        // and changes ll_action and rlPb.
        rlMain = findViewById(R.id.rlMain)
        rlPb = findViewById(R.id.rl_pb)
        ll_action = findViewById(R.id.ll_action)

        serStore.setYM(false)
        serStore.setTZ(true)

        startSplashFlow(false)
    }

    override fun onStarted() {
        super.onStarted()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("onActivityResult requestCode==>$requestCode")
        // On return from the settings page the required set is checked again. If every permission
        // is granted the flow moves on; otherwise only the ones still missing are requested again.
        if (requestCode == settingsRequestCode) {
            // 从权限设置页面返回后重新检测权限
            if (checkPermissions(requiredPermissions)) {
                isNeedRegister()
            } else {
                requestPermissions(
                    missingPermissions.toTypedArray(), permissionRequestCode
                )
            }
        } else if (requestCode == captchaRequestCode) {
            val captchaInfo = data?.extras?.getString("REQUEST_CODE_Captcha_Result_Key")
            // A missing result leaves the parameter empty, so `doRegisterByEncryption` sends no
            // `captchaVerifyParam`.
            captchaVerifyParam = captchaInfo.orEmpty()
            Log.d("onActivityResult captchaInfo==>$captchaVerifyParam")
            // Registration is retried as soon as the captcha page returns, even when it gave no
            // result.
            doRegisterByEncryption()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        // Each branch handles the response type for its request and usually starts the next
        // request in the chain.
        when (httpStatus.reqType) {
            HttpReqType.REGISTER -> {
                dialogDoMainChoose?.dismiss()
                val rsp = httpStatus.rsp as RegisterRsp
                // Codes 10000 and 200 count as success. Code 20062 stores the account and opens
                // LoginActivity, 403 only shows the server message, and any other code offers a
                // retry dialog.
                if (rsp.code != "10000" && rsp.code != "200") {
                    if (rsp.code == "20062") {
                        rsp.message?.let { RxToast.error(it) }

                        // The phone number from the server is preferred. Otherwise the
                        // device-derived username is remembered, so LoginActivity can prefill it.
                        if (rsp.data != null && !rsp.data.phoneNumber.isNullOrEmpty()) {
                            MMKV.defaultMMKV().encode("remember_username", rsp.data.phoneNumber)
                        } else {
                            MMKV.defaultMMKV().encode("remember_username", username)
                        }
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    } else if (rsp.code == "403") {
                        rsp.message?.let { RxToast.error(it) }
                    } else {
                        val dialog = MaterialDialog(this)
                        dialog.message(text = errorTips)
                        dialog.positiveButton(res = R.string.retry,
                            click = SplashRegisterDialogHandler(this@SplashActivity))
                        dialog.negativeButton(res = R.string.cancel,
                            click = SplashCloseDialogHandler(this@SplashActivity))
                        dialog.show()
                    }

                } else {
                    if (rsp.data != null && !rsp.data.phoneNumber.isNullOrEmpty()) {
                        MMKV.defaultMMKV().encode("remember_username", rsp.data.phoneNumber)
                    } else {
                        MMKV.defaultMMKV().encode("remember_username", username)
                    }
                    // These flags make later launches take the registered branch of
                    // isNeedRegister, which then depends only on whether a token is stored.
                    MMKV.defaultMMKV().encode("remember_password","123456")
                    MMKV.defaultMMKV().encode("is_register", true)
                    MMKV.defaultMMKV().encode("note_default_psw", true)
                    // Both credentials are AES-encrypted and hex-encoded before the login call,
                    // matching the form `login` is given here; the account is the one remembered above.
                    val phone = AESUtil.byteArrayToHexStr(AESUtil.encrypt(rsp.data?.phoneNumber?.takeIf { it.isNotEmpty() } ?: username))
                    val pwd = AESUtil.byteArrayToHexStr(AESUtil.encrypt("123456"))
                    // This writes true only when the key already reads true or is absent, since
                    // the default is true. For example, a missing key is written as true, while a
                    // stored false stays false.
                    if (MMKV.defaultMMKV().decodeBool("is_initialization", true)) {
                        MMKV.defaultMMKV().encode("is_initialization", true)
                    }
                    // A successful registration goes straight on to login, which comes back under
                    // HttpReqType.LOGIN.
                    splashAtyVM.login(phone, pwd)
                }
            }
            HttpReqType.LOGIN -> {
                val rsp = httpStatus.rsp
                // A LOGIN result that is not a LoginRsp is ignored. In that case no dialog appears
                // and nothing moves on.
                when (rsp) {
                    is LoginRsp -> {
                        // Login success is code 1000. The token is stored before checkLogin
                        // because isNeedRegister reads "token" on later launches to decide whether
                        // to skip the buttons.
                        if (rsp.code == "1000") {
                            Log.i(" HttpReqType.LOGIN token ==> ${rsp.data?.vpnToken}")
                            MMKV.defaultMMKV().encode("token", rsp.data?.vpnToken)
                            MMKV.defaultMMKV().encode("ph_token", rsp.data?.phToken)
                            MMKV.defaultMMKV().encode("user_id", rsp.data?.userId)
                            splashAtyVM.checkLogin()
                        } else {
                            val dialog = MaterialDialog(this)
                            dialog.message(text = errorTips)
                            dialog.positiveButton(res = R.string.retry,
                                click = SplashLoginRetryHandler(this@SplashActivity))
                            dialog.negativeButton(res = R.string.cancel,
                                click = SplashFinishDialogHandler(this@SplashActivity))
                            dialog.show()
                        }
                    }
                }
            }
            HttpReqType.CHECK_LOGIN -> {
                dialogDoMainChoose?.dismiss()
                val rsp = (httpStatus.rsp as CheckLoginRsp)
                // A null or non-zero code sends the user to LoginActivity. Code 0 counts as a
                // valid session.
                if (rsp.code == null || rsp.code.toInt() != 0) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                } else {
                    Log.d("splash CHECK_LOGIN==>")
                    if (null != rsp.data) {
                        MainApplication.setUserInfo(rsp.data)
                    }
                    val expired = rsp.data?.expired
                    val isPerfect = rsp.data?.isPerfect
                    val userCommand = rsp.data?.userCommand
                    val logSwitch = rsp.data?.logSwitch
                    // Missing fields fall back to expired = true, a period of 0, isPerfect = true
                    // and empty strings. The next step, appCheck, comes back as App_VERION_CHECK.
                    with(MMKV.defaultMMKV()) {
                        encode("expired", expired ?: true)
                        encode("vpn_valid_period", rsp.data?.vpnExpireTime ?: 0L)
                        encode("isPerfect", isPerfect ?: true)
                        encode("userCommand", userCommand ?: "")
                        encode("logSwitch", logSwitch ?: "")
                    }
                    splashAtyVM.appCheck()
                }
            }
            HttpReqType.App_VERION_CHECK -> {
                val rsp = httpStatus.rsp as AppVersionCheckRsp
                Log.i("App_VERION_CHECK ==>${rsp}")
                // A failed version check, or one with no data, does not block startup; the app still
                // opens the main screen.
                if (rsp.code == null || rsp.code.toInt() != 200 || rsp.data == null) {
                    startActivity(Intent(this, UIMainActivity::class.java))
                    finish()
                    return
                }
                val versionCheckData = rsp.data
                // An upgrade flagged with an empty `versionPath` opens the main screen like no
                // upgrade.
                versionCheckData?.let {
                    // Force is tested first, so a response flagged both force and upgrade calls
                    // showUpdateDialog with isForce = true. Neither update branch opens the main
                    // screen here.
                    when {
                        it.isForce && !TextUtils.isEmpty(it.versionPath) -> {
                            if (!TextUtils.isEmpty(it.versionPath)) {
                                showUpdateDialog(
                                    it.versionPath!!, it.illustrate.orEmpty(), true
                                )
                            }
                        }
                        it.isUpgrade && !TextUtils.isEmpty(it.versionPath) -> {
                            if (!TextUtils.isEmpty(it.versionPath)) {
                                showUpdateDialog(
                                    it.versionPath!!, it.illustrate.orEmpty(), false
                                )
                            }
                        }
                        else -> {

                            val intent = Intent(this, UIMainActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }
            HttpReqType.SplashBg -> {
                val startingBeans = httpStatus.rsp as StartingBeans
                // The background is applied only when data is present and exist is true. Glide
                // loads the image into a Bitmap asynchronously and sets it on rlMain once it is
                // ready.
                if (startingBeans.data != null && startingBeans.data!!.exist) {
                    android.util.Log.d(
                        "SplashActivityStarting", "startingBeans.data!!.img::"
                                + startingBeans.data!!.img
                    )
                    val backgrounUrl = startingBeans.data!!.img
                    Glide.with(this).asBitmap().load(startingBeans.data!!.img)
                        .into(object : SimpleTarget<Bitmap?>() {
                            override fun onResourceReady(resource: Bitmap,
                                transition: Transition<in Bitmap?>?) {
                                val bd = BitmapDrawable(resource)
                                rlMain.setBackgroundDrawable(bd)
                            }
                        })
                }
            }
            else -> {

            }
        }
    }

    /**
     * An empty path shows a download error and no dialog. An empty illustrate falls back to the
     * NewVersion string. The dialog's callback opens path with ACTION_VIEW, so a browser or other
     * handler performs the download.
     */
    private fun showUpdateDialog(path: String, illustrate: String, isForce: Boolean) {
        if (TextUtils.isEmpty(path)) {
            RxToast.error(resources.getString(R.string.downloadEmpty))
            return
        }
        val illustrateText = if (TextUtils.isEmpty(illustrate)) {
            resources.getString(R.string.NewVersion)
        } else {
            illustrate
        }

        val dialog = DialogAppVersion(this,
            illustrateText,
            path,
            isForce,
            DialogEventCallback().setCallbackBlock {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(path)))
            })
        dialog.show()
    }

    fun installApk(filePath: String) {
        val file = File(filePath)
        val apkUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(this,
                applicationContext.packageName + ".fileprovider",
                file)
        } else {
            apkUri = Uri.fromFile(file)
        }
        val install = Intent(Intent.ACTION_VIEW)
        install.setDataAndType(apkUri, "application/vnd.android.package-archive")
        install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(install)
    }

    /**
     * 注册
     */
    fun doRegister() {
        // Sends the registration as a plain form map with fixed field values and the
        // device-derived username as phoneNumber. Unlike doRegisterByEncryption, nothing is
        // encrypted.
        val requestData = LinkedHashMap<String, String>()
        requestData["phoneNumber"] = username
        requestData["password"] = "123456"
        requestData["checkPassword"] = "123456"
        requestData["id"] = "198806"
        requestData["clientIp"] = "127.0.0.1"
        requestData["from"] = "5"
        splashAtyVM.register(requestData)
    }

    /**
     * 注册-加密
     */

    @Synchronized
    fun doRegisterByEncryption() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("password", "123456")
        jsonObject.addProperty("checkPassword", "123456")
        jsonObject.addProperty("invitationCode", "198806")
        jsonObject.addProperty("clientIp", "127.0.0.1")
        jsonObject.addProperty("from", "5")
        jsonObject.addProperty("androidDevice", username)//uuid
        if (captchaVerifyParam.isNotEmpty()) {
            jsonObject.addProperty("captchaVerifyParam", captchaVerifyParam)
        }

        if (registerKey.isNotEmpty() && registerIV2.isNotEmpty()) {
            val data = AESUtil.RegisterEncrypt(jsonObject.toString(), registerKey, registerIV2)
            val requestData = LinkedHashMap<String, String>()
            requestData["data"] = AESUtil.byteArrayToHexStr(data)
            splashAtyVM.registerByEncryption(requestData)
        }

    }

    /**
     * 设备权限检测
     */
    private fun checkPermissions(permissions: HashSet<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                missingPermissions.add(permission)
            } else {
                missingPermissions.remove(permission)
            }
        }
        return missingPermissions.isEmpty()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray) {
        android.util.Log.e("data", "onRequestPermissionsResult requestCode==> $requestCode")
        for (permission in permissions) {
            android.util.Log.e("data", "onRequestPermissionsResult permissions ==> $permission")
        }
        for (result in grantResults) {
            android.util.Log.e("data", "onRequestPermissionsResult grantResults==> $result")
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Collects permissions that were denied while no rationale should be shown, which is the
        // state after the user picks "don't ask again". A denied permission that still shows a
        // rationale is not added. Results with any other request code leave this set empty.
        val hasNoDisPrompted: HashSet<String> = HashSet<String>()
        if (requestCode == permissionRequestCode) {
            for ((i, item) in permissions.withIndex()) {
                val shouldRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, item)
                if (!shouldRationale) { //如果不在提醒
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        hasNoDisPrompted.remove(item)
                    } else {
                        hasNoDisPrompted.add(item)
                    }
                } else {
                    hasNoDisPrompted.remove(item)
                }
            }
        }
        val hasNoDis = hasNoDisPrompted.isNotEmpty()
        // With no "don't ask again" denials, the flow either goes on when everything is granted or
        // closes the activity.
        if (hasNoDis) {
            if (checkPermissions(requiredPermissions)) {
                isNeedRegister()
            } else {
                // Only READ_PHONE_STATE and ACCESS_WIFI_STATE add a label to the prompt. Looping
                // over a copy made with toList allows removing entries from hasNoDisPrompted
                // without a ConcurrentModificationException.
                val sbPrompt = StringBuilder()
                loop@ for (item in hasNoDisPrompted.toList()) {
                    when (item) {
                        Manifest.permission.READ_PHONE_STATE -> {
                            if (missingPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                                sbPrompt.append("【手机信息】")
                            } else {
                                hasNoDisPrompted.remove(Manifest.permission.READ_PHONE_STATE)
                            }
                        }
                        Manifest.permission.ACCESS_WIFI_STATE -> {
                            if (missingPermissions.contains(Manifest.permission.ACCESS_WIFI_STATE)) {
                                sbPrompt.append("【访问WIFI信息】")
                            } else {
                                hasNoDisPrompted.remove(Manifest.permission.ACCESS_WIFI_STATE)
                            }
                        }
                    }
                }
                // The dialog explains that the listed permissions must be enabled by hand. The
                // same text, prefixed with the number of permissions left, is written to the log.
                val dialog = RxDialogSureCancel(this)
                dialog.content = "需要" + sbPrompt.toString() + "权限，由于您设置了不再提示，需要手动开启权限！"
                dialog.setCancelListener(DialogActionClickListener(1, dialog, this))
                dialog.setSureListener(SplashClickListener(this, 2))
                dialog.show()
                Logger.i(
                    hasNoDisPrompted.size.toString() + "需要" + sbPrompt
                        .toString() + "权限，由于您设置了不再提示，需要手动开启权限！")
            }
        } else {
            if (checkPermissions(requiredPermissions)) {
                isNeedRegister()
            } else {
                finish()
            }
        }
    }

    /**
     * Once added to a WebView, the page's JavaScript can call getVerifyResult. It stores the
     * captcha result and sends the encrypted registration straight away, always returning true to
     * the page.
     */
    inner class CaptchaJsInterface {
        @JavascriptInterface
        fun getVerifyResult(verifyResult: String): Boolean {
            Log.d("verifyResult==>$verifyResult")
            captchaVerifyParam = verifyResult
            this@SplashActivity.launch {
            }
            doRegisterByEncryption()
            return true
        }
    }

    private fun startSplashFlow(isGoCheck: Boolean) {

        // The username is set first because every registration and the fallback remembered account
        // use it.
        val uniqueID = Utils.getUniqueID(this)
        username = uniqueID
        //初始化工具类
        MainApplication.initUtil()
        val languageInfo =
            MMKV.defaultMMKV().decodeString("languageInfo", "Chinese-HK")
        // With no stored value, Chinese-HK is used. A stored value other than the three handled
        // ones leaves the locale unchanged.
        if (languageInfo != null && languageInfo.isNotEmpty()) {
            when (languageInfo) {
                "Chinese-HK" -> {
                    resources.configuration.locale = Locale("zh", "HK")
                    updateLanguage("Chinese-HK", Locale("zh", "HK"))
                }
                "Chinese-CN" -> {
                    resources.configuration.locale = Locale.CHINA
                    updateLanguage("Chinese-CN", Locale.CHINA)
                }
                "English" -> {
                    resources.configuration.locale = Locale.ENGLISH
                    updateLanguage("English", Locale.ENGLISH)
                }
            }
        }
        splashAtyVM.getSplashBg()

        // If getApp returns null, the flow stops here: the keys stay empty and isNeedRegister is
        // never called.
        val clashManager = MainApplication.getApp()?.let { ClashManager(it).wrap() as IClashManager }
        if (clashManager != null) {
            val signatures = AESUtil.getSingInfo(this, "com.taizi.clash", "SHA256")!!
            if (signatures.isNotEmpty()) {
                // Only the first SHA256 signature is used. From it come the two values passed to
                // MainApplication and the key and IV used by doRegisterByEncryption.
                val si = signatures[0]
                val ss1 = clashManager.getSS1(si)
                val ss2 = clashManager.getSS2(si)
                registerKey = clashManager.getRegisterKey(si)
                registerIV2 = clashManager.getRegisterKiv(si)
                Log.d("si==>$si, ss1==>$ss1, ss2==>$ss2")
                MainApplication.setKEY2(ss1)
                MainApplication.setIV2(ss2)

                val listCache = MMKV.defaultMMKV().decodeStringSet("router_host")
                // With no cached hosts, the next step is left to MultiActionLambda, which receives
                // isGoCheck. With cached hosts, the host lookup still runs, but isNeedRegister is
                // called at once without waiting for it.
                if (listCache == null || listCache.size <= 0) {
                    //尝试拉取可以用的地址
                    SplashHelper(splashAtyVM).getHostWithFallback(MultiActionLambda(this,
                        isGoCheck,
                        0))
                } else {
                    //直接使用缓存地址
                    SplashHelper(splashAtyVM).getHostWithFallback(IgnoreBooleanLambda)
                    isNeedRegister()
                }
            }
        }
    }

    /**
     * 刷新
     */
    fun isNeedRegister(isGoCheck: Boolean = false) {
        val tokenCache = MMKV.defaultMMKV().decodeString("token")
        val register = MMKV.defaultMMKV().decodeBool("is_register", false)
        ll_action.visibility = View.VISIBLE
        rlPb.visibility = View.INVISIBLE
        if (!register) {
            with(findViewById<View>(R.id.rl_action_login)) {
                setOnClickListener(SplashClickListener(this@SplashActivity, 0))
            }
            with(findViewById<View>(R.id.rl_action_register)) {
                setOnClickListener(SplashClickListener(this@SplashActivity, 1))
            }
        } else {
            if (tokenCache.isNullOrEmpty() || tokenCache.isEmpty()) {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            } else {
                ll_action.visibility = View.GONE
                rlPb.visibility = View.VISIBLE
                splashAtyVM.checkLogin()
            }
        }
    }

    /**
     * 更新语言
     */
    fun updateLanguage(language: String, locale: Locale) {
        // The choice is saved so that startSplashFlow applies the same locale on the next launch.
        // It is then applied to this activity's resources through updateConfiguration.
        MMKV.defaultMMKV().encode("languageInfo", language)
        val resources = resources
        val dm = resources.displayMetrics
        val config = resources.configuration
        config.locale = locale
        resources.updateConfiguration(config, dm)
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {

        when (httpStatus.reqType) {
            // A failed login request shows a dialog with confirm and cancel actions instead of
            // retrying on its own.
            HttpReqType.LOGIN -> {
                val dialog = MaterialDialog(this)
                dialog.message(text = errorTips)
                dialog.positiveButton(res = R.string.confirm,
                    click = LoginFailureConfirmHandler(this@SplashActivity))
                dialog.negativeButton(res = R.string.cancel,
                    click = SplashExitDialogHandler(this@SplashActivity))
                dialog.show()
            }
            HttpReqType.REGISTER -> {
                rlPb.visibility = View.GONE
                Log.d("httpFailure  HttpReqType.REGISTER")
                // When switchServer2 returns true, the encrypted registration is sent again at
                // once. Otherwise the user gets a retry dialog.
                if (switchServer2()) { //切换成功
                    doRegisterByEncryption()
                    return
                }
                //切换错误
                val dialog = MaterialDialog(this)
                dialog.message(text = errorTips)
                dialog.positiveButton(res = R.string.retry,
                    click = RegisterCallback(this))
                dialog.negativeButton(res = R.string.cancel,
                    click = DismissDialogCallback(this))
                dialog.show()
            }
            HttpReqType.CHECK_LOGIN -> {
                Log.d("httpFailure  HttpReqType.CHECK_LOGIN")
                try {
                    RxToast.error("检测到网络异常,请尝试切换其他地址.")
                } catch (e: Exception) {
                    e.printStackTrace()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                // A successful switch runs the session check again. Otherwise the user is sent to
                // LoginActivity.
                if (switchServer2()) { //切换成功
                    splashAtyVM.checkLogin()
                    return
                }
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            else -> {

            }
        }
    }

}
