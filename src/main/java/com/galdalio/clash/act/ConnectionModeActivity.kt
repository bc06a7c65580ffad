package com.galdalio.clash.act

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.handler.ConnectionModeClickListener
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.view.popwindow.CommonPopupWindow
import com.pelvarel.vpn.common.constants.Intents
import com.tencent.mmkv.MMKV

/**
 * The connection mode of the main screen (request code 4): global or rule (PAC) proxying, which
 * the main screen applies on the result, and the per-app access mode with its app list.
 */
class ConnectionModeActivity : BaseActivity() {

    enum class ProxyMode { GLOBAL, PAC }

    var popup: CommonPopupWindow? = null
    lateinit var layoutGravity: CommonPopupWindow.LayoutGravity
    lateinit var tbApplicationMode: TextView

    private lateinit var globalCheck: ImageView
    private lateinit var ruleCheck: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mode)
        showTitleBar(getString(R.string.connection_mode))
        globalCheck = findViewById(R.id.iv_global_check)
        ruleCheck = findViewById(R.id.iv_rule_check)
        tbApplicationMode = findViewById(R.id.tv_application_mode)
        tbApplicationMode.setText(applicationModeText(MMKV.defaultMMKV().decodeString("ApplicationMode", "AllApp")))
        markProxyMode(if (MMKV.defaultMMKV().decodeBool("global_model", false)) ProxyMode.GLOBAL else ProxyMode.PAC)

        findViewById<View>(R.id.iv_back).setOnClickListener(ConnectionModeClickListener(this, 0))
        findViewById<View>(R.id.ll_global_mode).setOnClickListener(ConnectionModeClickListener(this, 1))
        findViewById<View>(R.id.ll_rule_mode).setOnClickListener(ConnectionModeClickListener(this, 2))
        findViewById<View>(R.id.ll_application_mode).setOnClickListener(ConnectionModeClickListener(this, 3))
        findViewById<View>(R.id.ll_choose_app).setOnClickListener(ConnectionModeClickListener(this, 4))
    }

    /** Shows [mode] as chosen and tells the main screens (global, or rule for PAC). */
    fun selectProxyMode(mode: ProxyMode) {
        markProxyMode(mode)
        patchProxyMode(this, mode == ProxyMode.GLOBAL)
    }

    private fun markProxyMode(mode: ProxyMode) {
        globalCheck.setImageResource(if (mode == ProxyMode.GLOBAL) R.drawable.ic_xianzhong else R.drawable.mode_unchecked)
        ruleCheck.setImageResource(if (mode == ProxyMode.PAC) R.drawable.ic_xianzhong else R.drawable.mode_unchecked)
    }

    companion object {
        /** The label of an "ApplicationMode" value, as the access mode popups save it. */
        fun applicationModeText(mode: String?): Int = when (mode) {
            "ChooseApp" -> R.string.allow_selected_apps
            "noChooseApp" -> R.string.deny_selected_apps
            else -> R.string.allow_all_apps
        }

        /**
         * Tells the main screens the chosen mode (ACTION_Glo_Mode); the caller's refreshProxyMode,
         * on this screen's result (request code 4), makes it the session override's mode.
         */
        fun patchProxyMode(activity: BaseActivity, global: Boolean) {
            activity.sendBroadcast(Intent(Intents.ACTION_Glo_Mode).setPackage(activity.packageName).putExtra("mode", global))
        }
    }
}
