package com.galdalio.clash.act

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.ui.handler.SettingHideLoadingRunnable
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.webview.BZYWebViewKeFu
import com.pelvarel.vpn.service.ProfileManager
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The drawer's settings: change password, terms, privacy, loss prevention, customer service, and
 * init repair (the active profile's subscription fetched again).
 */
class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        showTitleBar(getString(R.string.settings))

        open(R.id.tv_setting_change_pwd, Intent(this, ChangePwdActivity::class.java))
        open(R.id.tv_setting_agreement, Intent(this, AgreementAndPrivacyActivity::class.java).putExtra("agreement", "user_agreement"))
        open(R.id.tv_setting_privacy, Intent(this, AgreementAndPrivacyActivity::class.java).putExtra("agreement", "privacy_agreement"))
        open(R.id.tv_setting_loss_prevention, Intent(this, LossPreventionActivity::class.java))
        open(R.id.tv_setting_customer_service, Intent(this, BZYWebViewKeFu::class.java))
        findViewById<View>(R.id.tv_setting_repair).setOnClickListener { repair() }
    }

    private fun open(id: Int, intent: Intent) {
        findViewById<View>(id).setOnClickListener { startActivity(intent) }
    }

    /**
     * Forgets the selected node and the node list, then fetches the active profile's subscription
     * again; no active profile, a failed fetch or 15 s without an answer count as a timeout.
     */
    private fun repair() {
        MMKV.defaultMMKV().removeValueForKey("node_select_name_key")
        MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
        showLoading(getString(R.string.UnderRepair), this)
        launch {
            val repaired = withTimeoutOrNull(15_000L) {
                withContext(Dispatchers.IO) {
                    runCatching {
                        val manager = ProfileManager(applicationContext)
                        val active = manager.queryActive() ?: return@runCatching false
                        manager.update(active.uuid)
                        true
                    }.getOrDefault(false)
                }
            }
            runOnUiThread(SettingHideLoadingRunnable(this@SettingActivity, if (repaired == true) 1 else 0))
        }
    }
}
