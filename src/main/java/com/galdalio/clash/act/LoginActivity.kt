/*
 * Runs the login as two requests on SplashAtyVM. doLogin checks the form and sends the encrypted
 * credentials. A LOGIN answer with code "1000" stores the tokens and account in MMKV and triggers
 * checkLogin. A CHECK_LOGIN answer with code 0 stores the account state, sets MainApplication's
 * user info and opens UIMainActivity. The loading dialog stays open across both requests and
 * closes when the check answers or either request fails. A failure goes to SplashHelper, whose
 * callback can bring up dialogDoMainChoose, and that dialog's list and try handlers call doLogin
 * again.
 */
package com.galdalio.clash.act

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.handler.CheckedChangeHandler
import app.ui.handler.LoginResultCallback
import app.ui.handler.PasswordVisibilityListener
import com.galdalio.clash.R
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.entity.CheckLoginRsp
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.LoginRsp
import com.galdalio.clash.util.AESUtil
import com.galdalio.clash.view.PasswordTransformationMethodBigDot
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.DialogDoMainChoose
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import com.galdalio.clash.vm.SplashAtyVM
import com.tencent.mmkv.MMKV

/**
 * Login with account name and password: remember-password and agreement boxes, a password eye, the
 * way to register and to a forgotten password. A login is followed by the login check, whose
 * account data is kept as the splash keeps it, then the main screen opens. A failed request offers
 * the API host choice (LoginResultCallback).
 */
class LoginActivity : BaseActivity() {
    lateinit var usernameEt: EditText
    lateinit var passwordEt: EditText
    lateinit var rememberPasswordCB: CheckBox
    lateinit var userAgreementCB: CheckBox
    lateinit var userAgreementTv: TextView
    lateinit var rxDialogShapeLoading: RxDialogShapeLoading
    /**
     * Nullable because it exists only once the host dialog has been offered; the retry handlers
     * dismiss it with a null-safe call.
     */
    var dialogDoMainChoose: DialogDoMainChoose? = null
    lateinit var splashAtyVM: SplashAtyVM
    /**
     * The trimmed values from the last doLogin; password is the value stored as
     * "remember_password" when the remember box is checked.
     */
    private var username = ""
    private var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        splashAtyVM = ViewModelProvider(this)[SplashAtyVM::class.java]
        observe(this, splashAtyVM)

        usernameEt = findViewById(R.id.et_username)
        passwordEt = findViewById(R.id.et_password)
        rememberPasswordCB = findViewById(R.id.cb_remember_password)
        userAgreementCB = findViewById(R.id.cb_user_agreement)
        userAgreementTv = findViewById(R.id.tv_user_agreement)
        passwordEt.transformationMethod = PasswordTransformationMethodBigDot()

        rememberPasswordCB.setOnCheckedChangeListener(CheckedChangeHandler(this, 0))
        userAgreementCB.setOnCheckedChangeListener(CheckedChangeHandler(this, 1))
        findViewById<CheckBox>(R.id.cb_password_eye).setOnCheckedChangeListener(PasswordVisibilityListener(this))

        val kv = MMKV.defaultMMKV()
        // An account name passed in the intent as "bind_account" wins over the remembered one. The
        // remembered password is filled in only while the remember box is checked, and that box
        // defaults to checked when nothing is stored.
        usernameEt.setText(intent.getStringExtra("bind_account") ?: kv.decodeString("remember_username", ""))
        rememberPasswordCB.isChecked = kv.decodeBool("remember_is_checked", true)
        if (rememberPasswordCB.isChecked) {
            passwordEt.setText(kv.decodeString("remember_password", ""))
        }
        userAgreementCB.isChecked = kv.decodeBool("user_agreement_is_checked", false)

        // Register replaces this screen (finish), while forgotten password opens on top, so back
        // returns here.
        findViewById<TextView>(R.id.tv_login).setOnClickListener { doLogin() }
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
            finish()
        }
        findViewById<TextView>(R.id.tv_forget_pwd).setOnClickListener {
            startActivity(Intent(this, ForGetPwdActivity::class.java))
        }
    }

    /** Checks the form, then logs in with the AES-encrypted name and password. */
    fun doLogin() {
        username = usernameEt.text.toString().trim()
        password = passwordEt.text.toString().trim()
        // The checks run in order, so only the first problem is shown: empty name, then empty
        // password, then the unticked agreement.
        when {
            username.isEmpty() -> RxToast.error(getString(R.string.please_input_username))
            password.isEmpty() -> RxToast.error(getString(R.string.please_input_password))
            !userAgreementCB.isChecked -> RxToast.error(getString(R.string.agree_first))
            else -> {
                // A new dialog is made for each attempt; the field is lateinit, so
                // hideLoginLoading checks isInitialized in case no attempt has shown one.
                rxDialogShapeLoading = RxDialogShapeLoading(this)
                rxDialogShapeLoading.setLoadingText(getString(R.string.logging_in))
                rxDialogShapeLoading.show()
                // Both values are AES-encrypted and sent as hex strings; the plain values stay in
                // username and password for storing later.
                splashAtyVM.login(
                    AESUtil.byteArrayToHexStr(AESUtil.encrypt(username)),
                    AESUtil.byteArrayToHexStr(AESUtil.encrypt(password))
                )
            }
        }
    }

    private fun hideLoginLoading() {
        if (this::rxDialogShapeLoading.isInitialized && rxDialogShapeLoading.isShowing) {
            rxDialogShapeLoading.cancel()
        }
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.LOGIN -> {
                // On success the loading stays open to cover the following checkLogin; only a code
                // other than "1000" closes it here.
                val rsp = httpStatus.rsp as LoginRsp
                if (rsp.code != "1000") {
                    hideLoginLoading()
                    RxToast.error(rsp.message ?: getString(R.string.LoginException))
                    return
                }
                with(MMKV.defaultMMKV()) {
                    encode("token", rsp.data?.vpnToken)
                    encode("ph_token", rsp.data?.phToken)
                    encode("user_id", rsp.data?.userId)
                    // The server's phoneNumber is remembered as the account name when present,
                    // otherwise what was typed.
                    encode("remember_username", rsp.data?.phoneNumber ?: username)
                    encode("is_register", true)
                    if (rememberPasswordCB.isChecked) {
                        encode("remember_password", password)
                    }
                }
                // The second step: its CHECK_LOGIN answer, not this one, opens the main screen.
                splashAtyVM.checkLogin()
            }
            HttpReqType.CHECK_LOGIN -> {
                hideLoginLoading()
                val rsp = httpStatus.rsp as CheckLoginRsp
                // A missing code counts as a failure, as does any nonzero one.
                if (rsp.code == null || rsp.code != 0) {
                    RxToast.error(rsp.msg ?: getString(R.string.LoginException))
                    return
                }
                rsp.data?.let { MainApplication.setUserInfo(it) }
                with(MMKV.defaultMMKV()) {
                    // Missing fields fall back to defaults: expired true, validity period 0,
                    // isPerfect true, and empty strings for the command and the log switch.
                    encode("expired", rsp.data?.expired ?: true)
                    encode("vpn_valid_period", rsp.data?.vpnExpireTime ?: 0L)
                    encode("isPerfect", rsp.data?.isPerfect ?: true)
                    encode("userCommand", rsp.data?.userCommand ?: "")
                    encode("logSwitch", rsp.data?.logSwitch ?: "")
                }
                // finish removes the login screen, so back from the main screen does not return
                // here.
                startActivity(Intent(this, UIMainActivity::class.java))
                finish()
            }
            else -> {}
        }
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        when (httpStatus.reqType) {
            // Both requests share one failure path, so a failed check after a good login also
            // offers the hosts.
            HttpReqType.LOGIN, HttpReqType.CHECK_LOGIN -> {
                hideLoginLoading()
                // Looks the hosts up again, then offers them (or says the login failed).
                SplashHelper(splashAtyVM).getHostWithFallback(LoginResultCallback(this))
            }
            else -> {}
        }
    }
}
