package com.galdalio.clash.act

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import app.ui.handler.ActivityResultLaunchCoroutine
import app.ui.handler.FetchStatusObserver
import app.ui.handler.MainClickListener
import app.ui.handler.StartClashContinuation
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.util.startClashService
import com.pelvarel.vpn.service.ClashManager
import com.pelvarel.vpn.service.ProfileManager
import com.pelvarel.vpn.service.model.Profile
import com.pelvarel.vpn.service.remote.IClashManager
import com.pelvarel.vpn.service.remote.IProfileManager
import java.util.concurrent.atomic.AtomicInteger

/**
 * The VPN layer's test bench: each button (a [MainClickListener] id) runs one call against the
 * managers and logs the answer under [tag].
 */
class MainActivity : BaseActivity() {

    val tag = "MainActivity"

    var clashManager: IClashManager? = null
    var profileManager: IProfileManager? = null

    /** Registry keys of the activity-result launches, "0", "1", … */
    val nextRequestKey = AtomicInteger(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        clashManager = ClashManager(applicationContext)
        profileManager = ProfileManager(applicationContext)
        listOf(
            R.id.btn_create_by_url, R.id.btn_provider_log, R.id.btn_start_clash, R.id.btn_query_profiles,
            R.id.btn_rule_mode, R.id.btn_global_mode, R.id.btn_proxy_group,
        ).forEachIndexed { index, viewId -> findViewById<View>(viewId).setOnClickListener(MainClickListener(this, index)) }
    }

    /**
     * Makes a profile from the subscription URL (MMKV "PROFILE_SUB_URL"), fetches it (progress to
     * [FetchStatusObserver]) and makes it the active one.
     */
    suspend fun createByUrl() {
        val pm = profileManager ?: return
        val url = CommonUtils.getMmkvString("PROFILE_SUB_URL", "")
        if (url.isEmpty()) {
            Log.d(tag, "createByUrl: no subscription url")
            return
        }
        try {
            val uuid = pm.create(Profile.Type.Url, Conf.getClashConfName(this), url)
            pm.commit(uuid, FetchStatusObserver(this))
            pm.queryByUUID(uuid)?.let { pm.setActive(it) }
            Log.d(tag, "createByUrl: $uuid active")
        } catch (e: Exception) {
            Log.d(tag, "createByUrl failed: ${e.message}")
        }
    }

    /**
     * Starts the VPN service; where the system first asks for consent, the consent screen is
     * launched for a result and the service starts on RESULT_OK. True when the service was started.
     */
    suspend fun startClash(): Boolean {
        val intent = startClashService() ?: return true
        @Suppress("UNCHECKED_CAST")
        val contract = ActivityResultContracts.StartActivityForResult() as ActivityResultContract<Any?, Any?>
        val result = ActivityResultLaunchCoroutine(this, contract, intent)() as ActivityResult
        if (result.resultCode != Activity.RESULT_OK) return false
        startClashService()
        return true
    }
}

/** Button 2: starts the VPN service and logs whether it started. */
suspend fun activityCoroutine(activity: MainActivity) {
    val started = StartClashContinuation(activity).run()
    Log.d(activity.tag, "startClash: $started")
}
