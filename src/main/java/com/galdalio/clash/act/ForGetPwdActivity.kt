/*
 * Wires the forgotten-password form: the confirm button and the send button each get a
 * ForgetPwdClickListener, told apart by 0 and 1. Answers come back through httpSuccess and
 * httpFailure, sorted by request type, and are handed to coroutines that update the screen. The
 * countdown, sms_timer_num and timer fields are shared with ForGetPwdTimerTask. Once a second it
 * moves countdown into sms_timer_num and decrements it, and it cancels the timer when countdown
 * reaches zero.
 */
package com.galdalio.clash.act

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.handler.ForgetPwdClickListener
import app.ui.handler.ForgetPwdFailureCoroutine
import app.ui.handler.ResetPasswordResultCoroutine
import app.ui.handler.SendSmsFailureCoroutine
import app.ui.handler.SendSmsResultCoroutine
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.view.PasswordTransformationMethodBigDot
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

/**
 * Forgotten password: the code is sent to the account's phone or email (the send button then
 * counts down 60 s), and the code with the new password twice resets it.
 */
class ForGetPwdActivity : BaseActivity() {
    lateinit var et_username: EditText
    lateinit var et_sms_code: EditText
    lateinit var et_password: EditText
    lateinit var et_password_check: EditText
    lateinit var send_sms_tv: TextView
    lateinit var forGetPwdVM: ForGetPwdAtyVM

    /** Seconds left before another code may be sent; sms_timer_num is the number shown. */
    var countdown = 0
    var sms_timer_num = 0
    /**
     * Both are nullable and start empty; ForGetPwdTimerTask cancels the timer at zero, and
     * onDestroy cancels it too, so ticks stop when the screen goes.
     */
    var timer: Timer? = null
    var timerTask: TimerTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)
        showTitleBar(getString(R.string.forget_pwd))
        forGetPwdVM = ViewModelProvider(this)[ForGetPwdAtyVM::class.java]
        observe(this, forGetPwdVM)

        et_username = findViewById(R.id.et_username)
        et_sms_code = findViewById(R.id.et_sms_code)
        et_password = findViewById(R.id.et_password)
        et_password_check = findViewById(R.id.et_password_check)
        send_sms_tv = findViewById(R.id.send_sms_tv)
        // Both password fields use the big-dot transformation, so what is typed stays hidden.
        et_password.transformationMethod = PasswordTransformationMethodBigDot()
        et_password_check.transformationMethod = PasswordTransformationMethodBigDot()

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(ForgetPwdClickListener(this, 0))
        send_sms_tv.setOnClickListener(ForgetPwdClickListener(this, 1))
    }

    /**
     * Each branch closes the loading first, then launches the result coroutine in this activity's
     * scope; any other request type is ignored.
     */
    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.GETSMSCODE -> {
                hideLoading()
                launch(block = SendSmsResultCoroutine(httpStatus, this))
            }
            HttpReqType.CHANGE_PWD -> {
                hideLoading()
                launch(block = ResetPasswordResultCoroutine(httpStatus, this))
            }
            else -> {}
        }
    }

    /**
     * Failures mirror the success path: the loading closes for both request types before the
     * failure coroutine runs.
     */
    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        when (httpStatus.reqType) {
            HttpReqType.GETSMSCODE -> {
                hideLoading()
                launch(block = SendSmsFailureCoroutine(this, httpStatus))
            }
            HttpReqType.CHANGE_PWD -> {
                hideLoading()
                launch(block = ForgetPwdFailureCoroutine(this, httpStatus))
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }
}
