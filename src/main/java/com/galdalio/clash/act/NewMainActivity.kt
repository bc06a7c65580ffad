package com.galdalio.clash.act

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import app.ui.handler.DialogActionClickListener
import app.ui.handler.loadingTimeoutCounter
import app.ui.handler.LogObserverRegistrar
import app.ui.handler.MainDrawerClickListener
import app.ui.handler.profileCleaner
import com.galdalio.clash.R
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.base.BaseNotTitleActivity
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.entity.CheckLoginRsp
import com.galdalio.clash.fragment.NewAccFragment
import com.galdalio.clash.fragment.recharge.RechargeFragment
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.SubscriptionRsp
import com.galdalio.clash.net.http.entity.VipSignRsp
import com.galdalio.clash.util.stopClashService
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import com.galdalio.clash.vm.MainAtyVM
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

/**
 * The drawer main screen: a pager with the accelerate page ([NewAccFragment], page 0) and the
 * recharge page (page 1), the drawer's rows (each a [MainDrawerClickListener] action), the VPN
 * layer's managers ([clashManager], [profileBinder]) and the account's subscription ([subUrl]).
 */
class NewMainActivity : BaseNotTitleActivity() {

    lateinit var drawer: DrawerLayout
    lateinit var containerVP: ViewPager2
    lateinit var iv_slider: ImageView
    lateinit var mainAtyVM: MainAtyVM

    /** Ticks left before the pay-result loading closes (see loadingTimeoutCounter). */
    var loadingTimeoutNum = 0
    private var payResultLoading: RxDialogShapeLoading? = null
    private var uploadTimerJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_main)
        clashManager = ClashManager(applicationContext)
        profileBinder = ProfileManager(applicationContext)
        LogObserverRegistrar(this).register()
        globalMode = MMKV.defaultMMKV().decodeBool("global_model", false)
        mainAtyVM = ViewModelProvider(this)[MainAtyVM::class.java]
        observe(this, mainAtyVM)

        drawer = findViewById(R.id.drawer)
        iv_slider = findViewById(R.id.iv_slider)
        containerVP = findViewById(R.id.containerVP)
        containerVP.isUserInputEnabled = false
        containerVP.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 2
            override fun createFragment(position: Int): Fragment =
                if (position == 0) NewAccFragment()
                else RechargeFragment()
        }
        findViewById<TextView>(R.id.tv_drawer_account).text =
            MMKV.defaultMMKV().decodeString("remember_username", "")
        // The drawer's rows in the order of MainDrawerClickListener's actions 0..15 (14: the slider).
        listOf(
            R.id.tv_drawer_recharge, R.id.tv_drawer_notice, R.id.tv_drawer_copy_account,
            R.id.tv_drawer_share, R.id.tv_drawer_setting, R.id.tv_drawer_point_card,
            R.id.tv_drawer_vip_sign, R.id.tv_drawer_activity, R.id.tv_drawer_activity_banner,
            R.id.tv_drawer_band, R.id.tv_drawer_withdraw, R.id.tv_drawer_telegram,
            R.id.tv_drawer_kefu, R.id.tv_drawer_loss_prevention, R.id.iv_slider, R.id.tv_drawer_exit,
        ).forEachIndexed { action, id ->
            findViewById<View>(id).setOnClickListener(MainDrawerClickListener(this, action))
        }
        // The account's subscription; its answer makes the profile the connection uses.
        mainAtyVM.getAirNodes()
        // An account with no phone or e-mail bound is asked to bind one.
        if (!MMKV.defaultMMKV().decodeBool("isPerfect", true)) showBandTips()
    }

    private fun showBandTips() {
        val dialog = MaterialDialog(this).customView(R.layout.dialog_band_tips, noVerticalPadding = true)
        dialog.getCustomView().findViewById<View>(R.id.tv_band_now)
            .setOnClickListener(DialogActionClickListener(0, this, dialog))
        dialog.show()
    }

    /** Back from a pay page: the pay result is looked up under a loading that closes by itself. */
    override fun onRestart() {
        super.onRestart()
        if (loadingTimeoutNum > 0) {
            val dialog = payResultLoading ?: RxDialogShapeLoading(this).also { payResultLoading = it }
            dialog.setLoadingText(getString(R.string.QueryingPaymentResult))
            dialog.show()
            getUserInfo()
            launch { loadingTimeoutCounter(this@NewMainActivity) }
        }
    }

    fun getPayResultLoading(): RxDialogShapeLoading? = payResultLoading

    /** The recharge page of the pager; the slider turns into its way back. */
    fun goRechargeWeb() {
        containerVP.setCurrentItem(1, true)
        iv_slider.setImageResource(R.drawable.ic_back)
    }

    /** The backup recharge screen; coming back looks up the pay result. */
    fun goBackupRechargeWeb() {
        loadingTimeoutNum = 3
        startActivity(Intent(this, UpgradeActivity::class.java))
    }

    /** Asks the server for the account again; the answer refreshes the expiry shown. */
    fun goCheckLogin() {
        mainAtyVM.checkLogin()
    }

    /** The account and its subscription, asked again. */
    fun getUserInfo() {
        goCheckLogin()
        mainAtyVM.getAirNodes()
    }

    private fun accFragment(): NewAccFragment? =
        supportFragmentManager.fragments.filterIsInstance<NewAccFragment>().firstOrNull()

    /** While connected, reports the open connection every [UPLOAD_INTERVAL] ms. */
    fun startUploadTimer() {
        stopUploadTimer()
        uploadTimerJob = launch {
            while (isActive) {
                delay(UPLOAD_INTERVAL)
                val fragment = accFragment() ?: continue
                if (fragment.connectId != -1) fragment.accelerateViewModel.appUpStatus(fragment.connectId)
            }
        }
    }

    fun stopUploadTimer() {
        uploadTimerJob?.cancel()
        uploadTimerJob = null
    }

    /** Leaving the app from the drawer ends the connection first. */
    fun beforeFinish() {
        stopUploadTimer()
        if (NewAccFragment.clashRunning) stopClashService()
    }

    /**
     * Makes the app's profile hold [url] and be the active one: the stored profiles are deleted
     * (profileCleaner), then the profile is created from [url], fetched and activated.
     */
    private suspend fun setSub(url: String) {
        val binder = profileBinder ?: return
        try {
            profileCleaner()
            val uuid = binder.create(Profile.Type.Url, Conf.getClashConfName(this), url)
            binder.commit(uuid, null)
            binder.queryByUUID(uuid)?.let { binder.setActive(it) }
            newUuid = uuid.toString()
        } catch (e: Exception) {
            Log.d("setSub failed: ${e.message}")
        }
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
                    accFragment()?.takeIf { it.isAdded }?.setExpireDate()
                    RxToast.success(getString(R.string.SuccessfullyUpdatedUserInformation))
                } else {
                    RxToast.error(getString(R.string.QueryFailed) + (rsp.msg ?: ""))
                }
            }
            HttpReqType.GET_AIRNODES -> {
                val rsp = httpStatus.rsp as SubscriptionRsp
                if (rsp.code == "1000" && rsp.data.isNotEmpty()) {
                    subUrl = rsp.data
                    launch(Dispatchers.IO) { setSub(rsp.data) }
                } else {
                    Log.d("GET_AIRNODES code==>${rsp.code} ${rsp.msg}")
                }
            }
            HttpReqType.VIPSIGN -> {
                val rsp = httpStatus.rsp as VipSignRsp
                RxToast.info(rsp.message ?: rsp.code.orEmpty())
            }
            else -> {}
        }
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        Log.d("NewMainActivity ${httpStatus.reqType} failed: ${httpStatus.msg}")
        if (httpStatus.reqType == HttpReqType.CHECK_LOGIN || httpStatus.reqType == HttpReqType.VIPSIGN) {
            RxToast.error(getString(R.string.QueryFailed))
        }
    }

    override fun onDestroy() {
        stopUploadTimer()
        clashManager?.setLogObserver(null)
        super.onDestroy()
    }

    companion object {
        const val UPLOAD_INTERVAL = 5 * 60_000L

        var clashManager: IClashManager? = null
        var profileBinder: IProfileManager? = null

        /** The account's subscription URL, once the server has answered it. */
        var subUrl: String? = null

        /** The uuid of the profile made from the subscription. */
        var newUuid: String? = null

        /** Whether the proxy mode is global (MMKV "global_model"), read when the screen opens. */
        var globalMode: Boolean = false
    }
}
