/*
 * Withdraws a cash reward: it binds the account, amount and available-reward views, asks the view
 * model for the stored user's account data, and hands both status updates and the submit click to
 * handler objects. Those handlers get this activity and the same view model, so the view model's
 * status updates come back through the observer set up here.
 */
package com.galdalio.clash.act

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.view.dialog.RxDialogShapeLoading

import app.ui.handler.DialogActionClickListener
import app.ui.handler.ObserverAdapter
import app.ui.handler.WithdrawStatusHandler

@SuppressLint("SetTextI18n")
class ZFBTXActivity : BaseActivity() {

    companion object {
        const val INITIAL_STATE = 0
    }



    lateinit var rxDialogShapeLoading: RxDialogShapeLoading

    var isSubmitting = false


    lateinit var tv_can_reward_amount: TextView
    lateinit var accountInput: EditText
    lateinit var amountInput: EditText

    var txAmount: String = ""
    var cachedAccount: String = ""

    var rewardTotalAmount: String = ""

    /**
     * Accepts only positive decimals with no leading zero, e.g. "12" and "12.5" match, while
     * "0.5", "012" and "1." do not.
     */
    fun isNumber(str: String): Boolean {
        val pattern = Regex("^[1-9]\\d*(\\.[0-9]+)?$")
        return str.matches(pattern)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_activity_zfbtx)
        showTitleBar("现金奖励提现")

        // The provider ties the view model to this activity, so the observer and the click
        // listener share one instance.
        val viewModel = ViewModelProvider(this)[ZFBTXAtyVM::class.java]

        // 状态监听
        viewModel.statusData.observe(this@ZFBTXActivity, ObserverAdapter(WithdrawStatusHandler(this, viewModel)))

        // Views are looked up only after setContentView, since the layout must be inflated first.
        accountInput = findViewById(R.id.et_zfb_account)
        tv_can_reward_amount = findViewById(R.id.tv_can_reward_amount)
        amountInput = findViewById(R.id.et_tixian_amount)

        // The data request runs only when a username was saved; otherwise nothing is loaded here.
        MMKV.defaultMMKV().decodeString("remember_username")?.let {
            viewModel.appDataInfo(it)
        }

        findViewById<View>(R.id.btn_tixian).setOnClickListener(DialogActionClickListener(3, this@ZFBTXActivity, viewModel))
    }

}
