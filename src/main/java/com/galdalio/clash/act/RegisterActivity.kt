/*
 * Drives a sign-up screen. onCreate binds the fields, the password toggles, a slide-to-verify bar
 * and the register and login buttons, and observes RegisterAtyVM.statusData through
 * RegisterStatusHandler. Tapping register runs validateInput, which reads and trims the three
 * fields into the username, password and password_check properties and shows the first error it
 * finds. Only when validation passes does doRegisterByEncryption pack those properties into JSON,
 * AES-encrypt it, hex-encode it and hand the result to the view model. validateInput must run
 * first, because the lateinit strings are assigned only there.
 */
package com.galdalio.clash.act

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.handler.ObserverAdapter
import app.ui.handler.RegisterPasswordToggleListener
import app.ui.handler.RegisterStatusHandler
import com.pelvarel.vpn.common.log.Log
import com.google.gson.JsonObject
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.util.AESUtil
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.view.PasswordTransformationMethodBigDot
import com.galdalio.clash.view.SlidingVerification
import com.galdalio.clash.view.dialog.RxDialogShapeLoading

class RegisterActivity : BaseActivity(), View.OnClickListener {
    lateinit var usernameEt: EditText
    lateinit var passwordEt: EditText
    lateinit var passwordEt_check: EditText
    lateinit var usernameErrorTv: TextView
    lateinit var passwordErrorTv: TextView

    lateinit var verificationTipTv: TextView
    lateinit var verificationSv: SlidingVerification

    /**
     * Assigned only by validateInput; reading them before it has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var username: String
    lateinit var password: String
    lateinit var password_check: String

    lateinit var loadingDialog: RxDialogShapeLoading

    /**
     * Builds the registration payload from the values validateInput stored. It encrypts the whole
     * JSON text with AESUtil.encrypt, converts the bytes to a hex string and sends that string as
     * the single "data" entry of the request map; the outcome arrives through the statusData
     * observer set up in onCreate.
     */
    fun doRegisterByEncryption() {
        // With this activity as owner, ViewModelProvider returns the same RegisterAtyVM instance
        // that onCreate observes.
        val registerAtyVM = ViewModelProvider(this)[RegisterAtyVM::class.java]
        //加密参数
        val json = JsonObject()
        json.addProperty("androidDevice", username)
        json.addProperty("password", password)
        // checkPassword reuses password, since validateInput has already required both fields to
        // match.
        json.addProperty("checkPassword", password)
        json.addProperty("invitationCode", "198806")
        json.addProperty("clientIp", "127.0.0.1")
        json.addProperty("from", "5")

        val encodeContent = json.toString()
        val encrypted = AESUtil.encrypt(encodeContent)
        val hex = AESUtil.byteArrayToHexStr(encrypted)
        val params = mutableMapOf(
            "data" to hex,
        )
        registerAtyVM.registerByEncryption(params)
    }

    /**
     * Checks the username, then the password, then the confirmation, and returns false at the
     * first failure. Each failure writes its message into the field's error TextView; every
     * failure except a mismatch also focuses the field and opens the keyboard. A passing check
     * hides its error view as INVISIBLE, which keeps its layout space.
     */
    fun validateInput(): Boolean {
        var errorView: View? = null
        var errorMessage = ""

        // Trimmed, so input made only of spaces counts as blank.
        username = usernameEt.text.toString().trim()

        if (username.isBlank()) {
            errorMessage = getString(R.string.please_input_username)
            errorView = usernameEt
            usernameErrorTv.visibility = View.VISIBLE
            usernameErrorTv.text = errorMessage
            focusAndShowKeyboard(errorView)
            return false
        } else {
            if (!CommonUtils.checkUsername(username)) {
                errorMessage = getString(R.string.username_input_error1)
                errorView = usernameEt
                usernameErrorTv.visibility = View.VISIBLE
                usernameErrorTv.text = errorMessage
                focusAndShowKeyboard(errorView)
                return false
            } else {
                usernameErrorTv.visibility = View.INVISIBLE
                usernameErrorTv.text = ""
            }
        }

        // Unlike the username, a non-blank password does not clear passwordErrorTv here; only full
        // success on the confirmation branch clears it.
        password = passwordEt.text.toString().trim()
        if (password.isBlank()) {
            errorMessage = getString(R.string.please_input_password)
            errorView = passwordEt
            passwordErrorTv.visibility = View.VISIBLE
            passwordErrorTv.text = errorMessage
            focusAndShowKeyboard(errorView)
            return false
        }
        // Both password errors share passwordErrorTv, so a confirmation error replaces any earlier
        // password message.
        password_check = passwordEt_check.text.toString().trim()
        if (password_check.isBlank()) {
            errorMessage = getString(R.string.please_input_password_check)
            errorView = passwordEt_check
            passwordErrorTv.visibility = View.VISIBLE
            passwordErrorTv.text = errorMessage
            focusAndShowKeyboard(errorView)
            return false
        } else if (password != password_check) {
            errorMessage = getString(R.string.please_input_password_double_err)
            errorView = passwordErrorTv
            errorView.text = errorMessage
            passwordErrorTv.visibility = View.VISIBLE
            return false
        } else {
            passwordErrorTv.visibility = View.INVISIBLE
            passwordErrorTv.text = ""
        }
        return true
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Register proceeds only after validateInput returns true. Login opens LoginActivity and
     * finishes this activity, so Back does not return to the form.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_register -> {
                if (validateInput()) {
                    doRegisterByEncryption()
                }
            }

            R.id.tv_login -> {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // setupUI receives the layout's root view, which is the first child of the content frame.
        findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let {
            setupUI(it)
        }
        usernameEt = findViewById(R.id.et_username)
        passwordEt = findViewById(R.id.et_password)
        passwordEt_check = findViewById(R.id.et_password_check)
        // Both password fields are masked with PasswordTransformationMethodBigDot.
        passwordEt.transformationMethod = PasswordTransformationMethodBigDot()
        passwordEt_check.transformationMethod = PasswordTransformationMethodBigDot()

        usernameErrorTv = findViewById(R.id.tv_username_error)
        passwordErrorTv = findViewById(R.id.tv_password_error)

        //Set password hide or show
        findViewById<CheckBox>(R.id.cb_password_hide).setOnCheckedChangeListener(RegisterPasswordToggleListener(this))
        findViewById<CheckBox>(R.id.cb_password_hide_check).setOnCheckedChangeListener(RegisterPasswordToggleListener(this))

        //Set slider
        verificationSv = findViewById(R.id.sv_verification)
        verificationSv.setOnSeekBarChangeListener(VerificationSeekBarListener())

        verificationTipTv = findViewById(R.id.tv_verification_tip)

        //Click listeners
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)

        //监听结果
        val registerAtyVM = ViewModelProvider(this)[RegisterAtyVM::class.java]
        // ObserverAdapter forwards each status update to RegisterStatusHandler; observing with
        // this as owner ties delivery to the activity lifecycle.
        registerAtyVM.statusData.observe(this, ObserverAdapter(RegisterStatusHandler(this)))
    }

    /**
     * seek bar listener
     */
    inner class VerificationSeekBarListener : SeekBar.OnSeekBarChangeListener {
        @SuppressLint("ResourceAsColor")
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            seekBar?.let {
                Log.d("it.progress==>${it.progress}")
                // Releasing at or beyond max counts as success: the bar is disabled so it cannot
                // be dragged back, pinned at max, restyled, and validateInput runs to show any
                // field errors. Releasing short of max, for example at 80 of 100, snaps the bar
                // back to 0.
                if (it.progress >= it.max) {
                    it.isEnabled = false
                    verificationSv.progress = it.max
                    verificationTipTv.text = getString(R.string.verification_success)
                    verificationTipTv.setTextColor(getColor(R.color.black))
                    verificationSv.setProgressDrawableTiled(getDrawable(R.drawable.login_btn_bg_selector))
                    validateInput()
                } else {
                    it.progress = 0
                }
            }
        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    }

    companion object {
        @JvmStatic
        fun focusAndShowKeyboard(view: EditText) {
            view.requestFocus()
            // 获取输入法管理器
            val imm =
                view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // 显示键盘
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
