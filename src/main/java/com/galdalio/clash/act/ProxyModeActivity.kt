package com.galdalio.clash.act

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.handler.ProxyModeClickListener
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.view.popwindow.CommonPopupWindow
import com.tencent.mmkv.MMKV

/**
 * The proxy mode of the drawer main screen (request code 4): a row or its mark chooses global or
 * rule (PAC) proxying, which the caller applies on the result as the screen closes; below,
 * the per-app access mode with its app list.
 */
class ProxyModeActivity : BaseActivity() {

    enum class ProxyMode { GLOBAL, PAC }

    var popup: CommonPopupWindow? = null
    lateinit var layoutGravity: CommonPopupWindow.LayoutGravity
    lateinit var TVApplicationModeTxt: TextView

    private var proxyMode = ProxyMode.PAC
    private lateinit var globalCheck: ImageView
    private lateinit var ruleCheck: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mode)
        showTitleBar(getString(R.string.proxy_mode))
        globalCheck = findViewById(R.id.iv_global_check)
        ruleCheck = findViewById(R.id.iv_rule_check)
        TVApplicationModeTxt = findViewById(R.id.tv_application_mode)
        TVApplicationModeTxt.setText(
            ConnectionModeActivity.applicationModeText(MMKV.defaultMMKV().decodeString("ApplicationMode", "AllApp"))
        )
        selectProxyMode(if (MMKV.defaultMMKV().decodeBool("global_model", false)) ProxyMode.GLOBAL else ProxyMode.PAC)

        findViewById<View>(R.id.ll_rule_mode).setOnClickListener(ProxyModeClickListener(this, 0))
        findViewById<View>(R.id.ll_global_mode).setOnClickListener(ProxyModeClickListener(this, 1))
        ruleCheck.setOnClickListener(ProxyModeClickListener(this, 2))
        globalCheck.setOnClickListener(ProxyModeClickListener(this, 3))
        findViewById<View>(R.id.ll_application_mode).setOnClickListener(ProxyModeClickListener(this, 4))
        findViewById<View>(R.id.ll_choose_app).setOnClickListener(ProxyModeClickListener(this, 5))
    }

    /** Shows [mode] as the chosen one; [applyProxyMode] applies it. */
    fun selectProxyMode(mode: ProxyMode) {
        proxyMode = mode
        globalCheck.setImageResource(if (mode == ProxyMode.GLOBAL) R.drawable.ic_xianzhong else R.drawable.mode_unchecked)
        ruleCheck.setImageResource(if (mode == ProxyMode.PAC) R.drawable.ic_xianzhong else R.drawable.mode_unchecked)
    }

    /** Tells the main screens the chosen mode and goes back to the caller, which applies it. */
    fun applyProxyMode() {
        ConnectionModeActivity.patchProxyMode(this, proxyMode == ProxyMode.GLOBAL)
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
}
