package com.galdalio.clash.act

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.adapter.TaggedCallbackAdapter
import app.ui.handler.DialogActionClickListener
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.galdalio.clash.R
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.base.BaseNotTitleActivity
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.entity.CheckLoginRsp
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.fragment.setting.SettingFragment
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.SubscriptionRsp
import com.galdalio.clash.util.stopClashService
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.vm.MainAtyVM
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.service.ClashManager
import com.pelvarel.vpn.service.ProfileManager
import com.pelvarel.vpn.service.model.Profile
import com.pelvarel.vpn.service.remote.IClashManager
import com.pelvarel.vpn.service.remote.IProfileManager
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import observer.CommitObserver

/**
 * The main screen: the bottom navigation between [HomeFragment] and [SettingFragment], the VPN
 * layer's managers ([clashBinder], [profileBinder]), the account's subscription ([subUrl]) and the
 * profile made from it, the login check and the upload timer that runs while connected.
 */
class UIMainActivity : BaseNotTitleActivity() {

    var homeFragment: HomeFragment? = null
    var settingFragment: SettingFragment? = null
    private var shownFragment: Fragment? = null

    lateinit var mainAtyVM: MainAtyVM

    private var uploadTimerJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_main)
        mActivity = this
        clashBinder = ClashManager(applicationContext)
        profileBinder = ProfileManager(applicationContext)
        globalMode = MMKV.defaultMMKV().decodeBool("global_model", false)
        isVip = !MMKV.defaultMMKV().decodeBool("expired", true)

        mainAtyVM = ViewModelProvider(this)[MainAtyVM::class.java]
        observe(this, mainAtyVM)

        val navView = findViewById<BottomNavigationView>(R.id.nav_view)
        navView.setOnItemSelectedListener(TaggedCallbackAdapter(this, 0))
        navView.selectedItemId = R.id.navigation_home

        // The subscription of the account; its answer makes the profile the connection uses.
        mainAtyVM.getAirNodes()
        // An account with no phone or e-mail bound is asked to bind one.
        if (!MMKV.defaultMMKV().decodeBool("isPerfect", true)) showBandTips()
    }

    /** Shows [fragment] in the content area, hiding the one shown before; each is added once. */
    fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        shownFragment?.let { if (it !== fragment) transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.fl_main_container, fragment)
        transaction.commit()
        shownFragment = fragment
    }

    private fun showBandTips() {
        val dialog = MaterialDialog(this).apply {
            cornerRadius(res = R.dimen.dp_10)
            customView(R.layout.dialog_band_tips, noVerticalPadding = true)
        }
        dialog.getCustomView().findViewById<TextView>(R.id.tv_band_now)
            .setOnClickListener(DialogActionClickListener(2, this, dialog))
        dialog.show()
    }

    /** Asks the server for the account again; the answer refreshes the expiry shown. */
    fun goCheckLogin() {
        mainAtyVM.checkLogin()
    }

    /** The recharge screen. */
    fun goBackupRechargeWeb() {
        startActivity(Intent(this, MemberRechargeActivity::class.java))
    }

    /**
     * While connected, reports the open connection (MMKV "connectId") every [UPLOAD_INTERVAL] ms.
     * Starting again restarts the count.
     */
    fun startUploadTimer() {
        stopUploadTimer()
        uploadTimerJob = launch {
            while (isActive) {
                delay(UPLOAD_INTERVAL)
                val connectId = MMKV.defaultMMKV().decodeInt("connectId", -1)
                if (connectId != -1) mainAtyVM.appUpStatus(connectId)
            }
        }
    }

    fun stopUploadTimer() {
        uploadTimerJob?.cancel()
        uploadTimerJob = null
    }

    fun startClash() {
        homeFragment?.startClash(false)
    }

    fun stopClash() {
        stopClashService()
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.CHECK_LOGIN -> {
                val rsp = httpStatus.rsp as CheckLoginRsp
                val data = rsp.data
                if (rsp.code == 0 && data != null) {
                    MainApplication.setUserInfo(data)
                    MMKV.defaultMMKV().encode("expired", data.expired ?: true)
                    MMKV.defaultMMKV().encode("vpn_valid_period", data.vpnExpireTime)
                    isVip = data.expired == false
                    if (homeFragment?.isAdded == true) homeFragment?.setExpireDate()
                    if (settingFragment?.isAdded == true) settingFragment?.setExpireDate()
                    RxToast.success(resources.getString(R.string.SuccessfullyUpdatedUserInformation))
                } else {
                    RxToast.error(resources.getString(R.string.QueryFailed) + (rsp.msg ?: ""))
                }
            }
            HttpReqType.GET_AIRNODES -> {
                val rsp = httpStatus.rsp as SubscriptionRsp
                if (rsp.code == "1000" && rsp.data.isNotEmpty()) {
                    subUrl = rsp.data
                    launch(Dispatchers.IO) { setSub2(rsp.data) }
                } else {
                    Log.d("GET_AIRNODES code==>${rsp.code} ${rsp.msg}")
                }
            }
            else -> {}
        }
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        when (httpStatus.reqType) {
            HttpReqType.CHECK_LOGIN -> RxToast.error(resources.getString(R.string.QueryFailed))
            else -> Log.d("UIMainActivity ${httpStatus.reqType} failed: ${httpStatus.msg}")
        }
    }

    override fun onDestroy() {
        stopUploadTimer()
        super.onDestroy()
    }

    companion object {
        const val UPLOAD_INTERVAL = 5 * 60_000L

        lateinit var mActivity: UIMainActivity

        var clashBinder: IClashManager? = null
        var profileBinder: IProfileManager? = null

        /** The account's subscription URL, once the server has answered it. */
        var subUrl: String? = null

        /** The uuid of the profile made from the subscription. */
        @set:JvmName("putNewUuid")
        var newUuid: String? = null

        /** Whether the subscription's profile is set up. */
        @set:JvmName("putSubbed")
        var subbed: Boolean = false

        @get:JvmName("getVipFlag")
        var isVip: Boolean = false

        /** Whether the proxy mode is global (MMKV "global_model"), read when the screen opens. */
        var globalMode: Boolean = false

        fun setNewUuid(uuid: String) {
            newUuid = uuid
        }

        fun setSubbed(value: Boolean) {
            subbed = value
        }

        fun isVip(): Boolean = isVip

        /**
         * Makes the app's profile hold [subUrl] and be the active one: profiles under other names
         * are deleted; the app's profile is created when missing, else pointed at [subUrl]; then
         * its configuration is fetched.
         */
        suspend fun setSub2(subUrl: String) {
            val binder = profileBinder ?: return
            val name = Conf.getClashConfName(MainApplication.getApp())
            binder.queryAll().filter { it.name != name }.forEach {
                Log.d("setSub2 delete ==>" + it.name)
                binder.delete(it.uuid)
            }
            val profile = binder.queryAll().firstOrNull()
                ?: binder.queryByUUID(binder.create(Profile.Type.Url, name))
                ?: return
            binder.setActive(profile)
            binder.patch(profile.uuid, profile.name, subUrl, 1800000L)
            binder.commit(profile.uuid, CommitObserver(13))
            newUuid = profile.uuid.toString()
            subbed = true
        }
    }
}
