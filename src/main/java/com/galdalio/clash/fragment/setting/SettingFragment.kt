/*
 * Drives the account settings screen of a VPN client. It binds the settings rows, shows the VIP
 * state and the account expiry read from MMKV, and hands each row click to SettingClickListener
 * with a numeric code. Results of the view model's requests arrive in httpSuccess and httpFailure.
 * A login check can move the stored expiry forward and refresh this screen and the home screen. A
 * node request yields a subscription URL that is stored and handed to sub2SetterCoroutine, while
 * setSub2 keeps only the app's own profiles and activates or creates one. Upload parameters start
 * an OSS upload of a crash log. One loading dialog, opened through showLoading, is shared by these
 * paths and closed through hideLoading or LoadingDismissRunnable.
 */
package com.galdalio.clash.fragment.setting

import progress.UploadProgressLogger
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.setting.SettingClickListener
import app.setting.sub2SetterCoroutine
import app.setting.countdownNodeTimeout
import observer.CommitObserver
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.service.model.Profile
import com.pelvarel.vpn.service.remote.IProfileManager
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.SplashActivity
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.entity.CheckLoginRsp
import com.galdalio.clash.fragment.BaseFragment
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.SubscriptionRsp
import com.galdalio.clash.net.http.entity.UploadParamData
import com.galdalio.clash.net.http.entity.VipSignRsp
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.util.DataUtils
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.DialogDoMainChoose
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import com.galdalio.clash.vm.MainAtyVM
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import app.setting.LoadingDismissRunnable
import app.setting.profileCleanupCoroutine

class SettingFragment : BaseFragment(), CoroutineScope  {
    /**
     * Created on the first showLoading call with that call's context and reused afterwards. It is
     * null until then, which hideLoading tolerates.
     */
    private var loadingDialog: RxDialogShapeLoading? = null
    /**
     * Handle of the countdown coroutine started by startTimer. The manager overload of setSub2
     * cancels it once a profile is in place.
     */
    var timerJob: Job? = null
    /**
     * Dismissed by SettingFragmentDomainTryListener on either button; a null value is passed over
     * there through a safe call.
     */
    var dialogDoMainChoose: DialogDoMainChoose? = null
    /**
     * Assigned in onActivityCreated. httpSuccess, clearUserInfo and
     * SettingFragmentPermissionCallback all read it, so reaching any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainAtyVM: MainAtyVM
    /**
     * A standalone scope on Dispatchers.IO with no Job tied to the fragment's lifecycle. The bare
     * launch calls in startTimer and clearUserInfo run on it, off the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
    /**
     * Holds the activity's home fragment, added in onActivityCreated. Only HomeFragment entries
     * are ever used: they get their expiry label refreshed and are stopped on logout. The list
     * stays empty when the host is not UIMainActivity or has no home fragment yet, and those steps
     * are then skipped.
     */
    private val fragments = ArrayList<Any>()
    /**
     * Reset to 5 each time startTimer runs, before the countdown coroutine starts.
     */
    var countdown = 5

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.d("onActivityCreated")
        // ViewModelProvider(this) scopes the view model to this fragment. It is therefore a
        // separate instance from one obtained with the activity as owner.
        mainAtyVM = ViewModelProvider(this).get(MainAtyVM::class.java)
        observe(this, mainAtyVM)
        (activity as? UIMainActivity)?.homeFragment?.let { fragments.add(it) }
    }

    /**
     * Every lateinit view from here on is bound in init from the inflated layout. Nothing may read
     * them before init has run.
     */
    private lateinit var topUpLayout: ConstraintLayout
    private lateinit var userIdentityView: TextView
    private lateinit var userIdentityNumberView: TextView
    private lateinit var expirationTimeView: TextView
    private lateinit var userIdentityNumberCopyView: TextView
    private lateinit var noticeLayout: ConstraintLayout
    private lateinit var termsServiceLayout: ConstraintLayout
    private lateinit var privacyPolicyLayout: ConstraintLayout
    private lateinit var shareLayout: ConstraintLayout
    private lateinit var customerServiceLayout: ConstraintLayout
    private lateinit var preventLossLayout: ConstraintLayout
    private lateinit var exitLayout: ConstraintLayout
    private lateinit var changePswLayout: ConstraintLayout
    private lateinit var initializationRepairLayout: ConstraintLayout
    private lateinit var signInView: TextView
    private lateinit var uploadErrorLogLayout: ConstraintLayout
    private lateinit var subApplicationProxyLayout: ConstraintLayout
    private lateinit var applicationLanguageLayout: ConstraintLayout
    private lateinit var telegraphLayout: ConstraintLayout
    private lateinit var exitLogView: TextView
    private lateinit var versionView: TextView
    private lateinit var fireLayout: ConstraintLayout
    override fun init(
        titleBarRl: RelativeLayout,
        backIv: ImageView,
        moreTv: TextView,
        titleTv: TextView,
        container: FrameLayout
    ) {
        // The base class's title bar, title and back button are hidden; moreTv is left as it is.
        titleBarRl.visibility = View.GONE
        titleTv.visibility = View.GONE
        backIv.visibility = View.GONE
        // Inflated with the application context and no parent; the view is attached to container
        // only at the end of init.
        val view: View = View.inflate(CommonUtils.getApp(), R.layout.setting_fragment_layout, null)
        topUpLayout = view.findViewById(R.id.clTopUp)
        userIdentityView = view.findViewById(R.id.userIdentity)
        userIdentityNumberView = view.findViewById(R.id.userIdentityNumber)
        expirationTimeView = view.findViewById(R.id.expirationTime)
        userIdentityNumberCopyView = view.findViewById(R.id.userIdentityNumberCopy)
        noticeLayout = view.findViewById(R.id.clNotice)
        termsServiceLayout = view.findViewById(R.id.clTermsService)
        privacyPolicyLayout = view.findViewById(R.id.clPrivacyPolicy)
        shareLayout = view.findViewById(R.id.clShare)
        customerServiceLayout = view.findViewById(R.id.clCustomerService)
        preventLossLayout = view.findViewById(R.id.clFDS)
        exitLayout = view.findViewById(R.id.clExit)
        changePswLayout = view.findViewById(R.id.clChangePsw)
        initializationRepairLayout = view.findViewById(R.id.clInitializationRepair)
        signInView = view.findViewById(R.id.tvSignIn)
        uploadErrorLogLayout = view.findViewById(R.id.clUploadErrorLog)
        subApplicationProxyLayout = view.findViewById(R.id.clSubApplicationProxy)
        applicationLanguageLayout = view.findViewById(R.id.clApplicationLanguage)
        telegraphLayout = view.findViewById(R.id.clTelegraph)
        exitLogView = view.findViewById(R.id.tvExitLog)
        versionView = view.findViewById(R.id.tvVersion)
        fireLayout = view.findViewById(R.id.clFire)
        // Runs only after expirationTimeView is bound, because setExpireDate writes to it.
        setExpireDate()
        // The label follows UIMainActivity.isVip as it stands when init runs; nothing in this
        // class updates it afterwards.
        if (UIMainActivity.isVip) {
            userIdentityView.text = requireActivity().resources.getString(R.string.VIPMember)
        } else {
            userIdentityView.text = requireActivity().resources.getString(R.string.TemporaryUser)
        }
        // Shows the saved login name. decodeString yields null for a missing key, which leaves the
        // view empty.
        userIdentityNumberView.text = MMKV.defaultMMKV().decodeString("remember_username")
        // Each row gets its own SettingClickListener with an integer code that the listener uses
        // to pick the action. The codes cover 0 to 18, and each is used exactly once.
        userIdentityNumberView.setOnClickListener(SettingClickListener(this,11))
        userIdentityNumberCopyView.setOnClickListener(SettingClickListener(this,2))
        topUpLayout.setOnClickListener(SettingClickListener(this,3))
        noticeLayout.setOnClickListener(SettingClickListener(this,4))
        termsServiceLayout.setOnClickListener(SettingClickListener(this,5))
        privacyPolicyLayout.setOnClickListener(SettingClickListener(this,6))
        shareLayout.setOnClickListener(SettingClickListener(this,7))
        customerServiceLayout.setOnClickListener(SettingClickListener(this,8))
        preventLossLayout.setOnClickListener(SettingClickListener(this,9))
        exitLayout.setOnClickListener(SettingClickListener(this,10))
        changePswLayout.setOnClickListener(SettingClickListener(this,12))
        initializationRepairLayout.setOnClickListener(SettingClickListener(this,13))
        signInView.setOnClickListener(SettingClickListener(this,14))
        uploadErrorLogLayout.setOnClickListener(SettingClickListener(this,15))
        subApplicationProxyLayout.setOnClickListener(SettingClickListener(this,16))
        applicationLanguageLayout.setOnClickListener(SettingClickListener(this,17))
        telegraphLayout.setOnClickListener(SettingClickListener(this, 18))
        fireLayout.setOnClickListener(SettingClickListener(this, 0))
        exitLogView.setOnClickListener(SettingClickListener(this, 1))
        // Labels are set in code from the activity's resources, so they follow the resource
        // configuration in effect when init runs.
        userIdentityNumberCopyView.text = requireActivity().resources.getString(R.string.copy)
        val expirationTimeStr = view.findViewById<TextView>(R.id.expirationTimeStr)
        expirationTimeStr.text = requireActivity().resources.getString(R.string.expire_date)
        view.findViewById<TextView>(R.id.tvVip).text = requireActivity().resources.getString(R.string.vip_recharge)
        view.findViewById<TextView>(R.id.tvVipStr).text = requireActivity().resources.getString(R.string.RechargeDiscount)
        view.findViewById<TextView>(R.id.tvNotice).text = requireActivity().resources.getString(R.string.notice)
        view.findViewById<TextView>(R.id.tvNoticeStr).text = requireActivity().resources.getString(R.string.newNotice)
        view.findViewById<TextView>(R.id.tvChangePsw).text = requireActivity().resources.getString(R.string.change_password)
        view.findViewById<TextView>(R.id.tvChangePswStr).text = requireActivity().resources.getString(R.string.change_password)
        view.findViewById<TextView>(R.id.tvFDS).text = requireActivity().resources.getString(R.string.PreventLoss)
        view.findViewById<TextView>(R.id.tvFDSStr).text = requireActivity().resources.getString(R.string.PreventLoss)
        view.findViewById<TextView>(R.id.tvShare).text = requireActivity().resources.getString(R.string.share)
        view.findViewById<TextView>(R.id.tvShareStr).text = requireActivity().resources.getString(R.string.SharingDuration)
        view.findViewById<TextView>(R.id.tvkefu).text = requireActivity().resources.getString(R.string.kefu)
        view.findViewById<TextView>(R.id.tvInit).text = requireActivity().resources.getString(R.string.InitializationRepair)
        view.findViewById<TextView>(R.id.tvInitStr).text = requireActivity().resources.getString(R.string.InitializationRepairStr)
        view.findViewById<TextView>(R.id.tvExit).text = requireActivity().resources.getString(R.string.exit)
        view.findViewById<TextView>(R.id.tvExitStr).text = requireActivity().resources.getString(R.string.exitTxt)
        view.findViewById<TextView>(R.id.tvTermsService).text = requireActivity().resources.getString(R.string.ServiceTerms)
        view.findViewById<TextView>(R.id.tvTermsServiceStr).text = requireActivity().resources.getString(R.string.TermsOfService)
        view.findViewById<TextView>(R.id.tvPrivacyPolicy).text = requireActivity().resources.getString(R.string.PrivacyPolicy)
        view.findViewById<TextView>(R.id.tvPrivacyPolicyStr).text = requireActivity().resources.getString(R.string.PrivacyOfPolicy)
        view.findViewById<TextView>(R.id.tvUploadErrorLog).text = requireActivity().resources.getString(R.string.UploadErrorLog)
        view.findViewById<TextView>(R.id.tvUploadErrorLogStr).text = requireActivity().resources.getString(R.string.UploadErrorLog)
        view.findViewById<TextView>(R.id.tvSubApplicationProxy).text = requireActivity().resources.getString(R.string.source_switch)
        view.findViewById<TextView>(R.id.tvSubApplicationProxyStr).text = requireActivity().resources.getString(R.string.source_switch_str)
        view.findViewById<TextView>(R.id.tvLanguageSwitching).text = requireActivity().resources.getString(R.string.LanguageSwitching)
        view.findViewById<TextView>(R.id.tvLanguageSwitchingStr).text = requireActivity().resources.getString(R.string.LanguageSwitchingStr)
        view.findViewById<TextView>(R.id.tvTelegram).text = requireActivity().resources.getString(R.string.telegram)
        view.findViewById<TextView>(R.id.tvTelegramStr).text = requireActivity().resources.getString(R.string.TelegramStr)
        signInView.text = requireActivity().resources.getString(R.string.SignIn)
        exitLogView.text = requireActivity().resources.getString(R.string.exit)
        // The edition label is the localized prefix followed by a fixed version string.
        versionView.text = requireActivity().resources.getString(R.string.edition)+"1.0.4.3.release.198806"
        container.addView(view)
    }

    @SuppressLint("SimpleDateFormat")
    fun setExpireDate() {
        val expireTime: String
        if (isVpnExpired()) {
            // A detached fragment cannot read resources without throwing IllegalStateException, so
            // two dashes are shown instead.
            expireTime = if (isAdded) {
                resources.getString(R.string.AccountExpired)
            } else {
                "--"
            }
        } else {
            val validPeriod = MMKV.defaultMMKV().decodeLong("vpn_valid_period")
            val languageInfo = MMKV.defaultMMKV().decodeString("languageInfo", "")
            // A language saved by updateActivity takes precedence; with none saved, the
            // configuration locale decides. English gets month/day/year, and every other language
            // gets the year-month-day pattern with CJK unit characters. For example, with nothing
            // saved and a locale language of de, the year-month-day pattern is used.
            expireTime = if (languageInfo.isNullOrEmpty()) {
                if (resources.configuration.locale.language == "en") {
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
                    else SimpleDateFormat("MM/dd/yyyy HH:mm",Locale.ENGLISH)).format(validPeriod)
                } else {
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                    else SimpleDateFormat("yyyy年MM月dd日 HH:mm")).format(validPeriod)
                }
            } else {
                // Only the exact saved value English selects the month/day/year pattern; any other
                // saved value falls through to year-month-day.
                if (languageInfo == "English") {
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
                    else SimpleDateFormat("MM/dd/yyyy HH:mm",Locale.ENGLISH)).format(validPeriod)
                } else {
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                    else SimpleDateFormat("yyyy年MM月dd日 HH:mm")).format(validPeriod)
                }
            }
        }
        expirationTimeView.text = expireTime
    }

    fun showLoading(message: String, context: Context) {
        // An empty message falls back to a fixed default text.
        val loadingMessage = if (TextUtils.isEmpty(message)) "进行中..." else message
        // The dialog is built once. Later calls only change its message, so it stays bound to the
        // context of the first call.
        if (loadingDialog == null) loadingDialog = RxDialogShapeLoading(context)
        loadingDialog?.setMessage(loadingMessage)
        // When the dialog is already showing, only its text changes.
        if (loadingDialog?.isShowing == false) loadingDialog?.show()
    }

    fun hideLoading() {
        // cancel is used rather than dismiss, so any cancel listener on the dialog also runs. A
        // dialog that was never created or is hidden is left alone.
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            loadingDialog?.cancel()
        }
    }

    fun errInit() {
        // Hands dismissal to the UI thread through LoadingDismissRunnable with code 0, so it can
        // be called from a background coroutine. requireActivity throws if the fragment is
        // detached.
        requireActivity().runOnUiThread(LoadingDismissRunnable(this, 0))
    }

    fun startTimer() {
        // Reset before launch so each countdown starts from 5. The previous handle is replaced, so
        // only the newest job can be cancelled through timerJob.
        countdown = 5
        timerJob = launch { countdownNodeTimeout(this@SettingFragment) }
    }

    // Keeps only the app's own profile, then activates the current one or creates one for the subscription URL.
    suspend fun setSub2(subUrl: String, manager: IProfileManager) {
        // Every profile whose name differs from the app's configuration name is deleted. Profiles
        // that share that name are all kept, so several can remain.
        val profiles = manager.queryAll()
        for (profile in profiles) {
            if (profile.name != Conf.getClashConfName(MainApplication.getApp())) {
                Log.d("setSub2 delete ==>" + profile.name)
                manager.delete(profile.uuid)
            }
        }
        // An active profile that survived the cleanup is re-activated and reused; subUrl is not
        // applied to it on this path.
        manager.queryActive()?.let { active ->
            Log.d("new main actname==>" + active.name)
            manager.setActive(active)
            UIMainActivity.newUuid = active.uuid.toString()
            UIMainActivity.subbed = true
            Log.d("setSub2 setActive end")
            timerJob?.cancel()
            // runOnUiThread runs the runnable at once if already on the main thread, and otherwise
            // posts it there.
            requireActivity().runOnUiThread(LoadingDismissRunnable(this, 1))
        } ?: run {
            // With no active profile, a URL-type profile is created under the app's configuration
            // name.
            val uuid = manager.create(Profile.Type.Url, Conf.getClashConfName(MainApplication.getApp()))
            // Waits 500 ms before looking up the new profile by UUID. If that lookup returns null,
            // nothing is activated or patched, yet the timer is still cancelled and the dialog
            // dismissed below.
            delay(500L)
            manager.queryByUUID(uuid)?.let { profile ->
                manager.setActive(profile)
                // The subscription URL is written onto the profile and then committed with a
                // CommitObserver. newUuid and subbed are set only after these calls return.
                manager.patch(profile.uuid, profile.name, subUrl, 1800000L)
                manager.commit(profile.uuid, CommitObserver(11))
                UIMainActivity.newUuid = profile.uuid.toString()
                UIMainActivity.subbed = true
            }
            timerJob?.cancel()
            requireActivity().runOnUiThread(LoadingDismissRunnable(this, 1))
        }
    }

    // Same cleanup through the activity's profile binder; an existing active profile is re-activated and updated.
    suspend fun setSub2(subUrl: String) {
        // Nothing happens when the activity has no profile binder.
        val profileBinder = UIMainActivity.profileBinder ?: return
        val profiles = profileBinder.queryAll()
        for (profile in profiles) {
            if (profile.name != Conf.getClashConfName(requireActivity().applicationContext)) {
                Log.d("setSub2 delete ==>" + profile.name)
                profileBinder.delete(profile.uuid)
            }
        }
        val active = profileBinder.queryActive()
        Log.d("setSub2 4")
        // Unlike the manager overload, this one neither sets UIMainActivity.subbed nor touches
        // timerJob or the loading dialog.
        if (active == null) {
            val uuid = profileBinder.create(Profile.Type.Url, Conf.getClashConfName(requireActivity().applicationContext))
            delay(500L)
            // If the created profile cannot be found after the wait, the function returns without
            // activating anything.
            val profile = profileBinder.queryByUUID(uuid) ?: return
            profileBinder.setActive(profile)
            profileBinder.patch(profile.uuid, profile.name, subUrl, 1800000L)
            profileBinder.commit(profile.uuid, CommitObserver(12))
            UIMainActivity.newUuid = profile.uuid.toString()
        } else {
            // An existing active profile is re-activated and then, after 500 ms, asked to update;
            // subUrl is not passed to it on this branch.
            profileBinder.setActive(active)
            delay(500L)
            profileBinder.update(active.uuid)
            UIMainActivity.newUuid = active.uuid.toString()
        }
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when(httpStatus.reqType){
            HttpReqType.CHECK_LOGIN ->{
                val checkLoginRsp = httpStatus.rsp as CheckLoginRsp
                // Only code 0 counts as success for a login check; the other branches compare
                // against 1000.
                if (0 == checkLoginRsp.code) {
                    val mk = MMKV.defaultMMKV()
                    val localExpireTime = mk.decodeLong("vpn_valid_period", 0L)
                    val loginData = checkLoginRsp.data
                    if (loginData != null) {
                        val serverExpireTime = loginData.vpnExpireTime
                        // The stored expiry only moves forward. A server time equal to or earlier
                        // than the local one changes nothing and shows no toast. For example, with
                        // nothing stored the local value reads 0, so any positive server time is
                        // accepted.
                        if (serverExpireTime > localExpireTime) {
                            // A missing expired flag from the server is stored as true.
                            mk.encode("expired", loginData.expired ?: true)
                            mk.encode("vpn_valid_period", serverExpireTime)
                            setExpireDate()
                            fragments.forEach {
                                if (it is HomeFragment) {
                                    it.setExpireDate()
                                }
                            }
                            // Every accepted expiry update is followed by a fresh node request,
                            // whose result arrives in the GET_AIRNODES branch.
                            mainAtyVM.getAirNodes()
                            CommonUtils.showToast(resources,"getString(...)",R.string.SuccessfullyUpdatedUserInformation)
                        }
                    }
                } else {
                    CommonUtils.showToast(resources,"getString(...)",R.string.QueryFailed)
                }
            }
            HttpReqType.GET_AIRNODES ->{
                val subscriptionRsp:SubscriptionRsp = httpStatus.rsp as SubscriptionRsp
                // This response's code is a string, compared with the text 1000.
                if(subscriptionRsp.code == "1000"){
                    val subUrl = subscriptionRsp.data
                    android.util.Log.e("Data","机场URL：="+subUrl)
                    // An empty URL is ignored: nothing is stored and no profile work starts.
                    if(subUrl.length > 0){
                        UIMainActivity.subUrl = subUrl
                        // Runs on lifecycleScope with the IO dispatcher, so the work is cancelled
                        // when the fragment's lifecycle is destroyed, unlike work launched on the
                        // fragment's own scope.
                        lifecycleScope.launch(Dispatchers.IO) { sub2SetterCoroutine(this@SettingFragment, subUrl) }
                    }
                }else{
                    RxToast.error(resources.getString(R.string.NodeAcquisitionFailed)+subscriptionRsp.msg)
                }
            }
            HttpReqType.UploadParameters -> {
                val data = httpStatus.rsp as UploadParamData
                // Here the code is the integer 1000. If there are no parameters or no log files,
                // the dialog stays open on this branch.
                if (data.code == 1000) {
                    val file = requireActivity().getExternalFilesDir("CrashLog")
                    if (file != null) {
                        // Only the first path found in the CrashLog directory is uploaded per
                        // request.
                        val list = DataUtils.getAllFilePath(file.path)
                        if (data.data != null && list.isNotEmpty()) {
                            val userName = CommonUtils.getMmkvString("remember_username", "")
                            // The kk pattern prints hours 1 to 24, so an upload just after
                            // midnight is stamped with hour 24 rather than 00. The stamp uses the
                            // device's default locale.
                            val formatDate = SimpleDateFormat("yyyyMMddkkmmss", Locale.getDefault()).format(Date())
                            val uploadParam = data.data!!
                            // For a user name u1 and a stamp S, the object is stored as
                            // app/errlog/u1_S.txt. A missing name gives an object name that starts
                            // with the underscore.
                            val remoteObjectName = "app/errlog/"+ userName + "_" +formatDate+ ".txt"
                            // Temporary credentials from the server response sign the upload; any
                            // null field is passed on as null.
                            val credentialProvider = OSSStsTokenCredentialProvider(
                                uploadParam.credentials?.accessKeyId,
                                uploadParam.credentials?.accessKeySecret,
                                uploadParam.credentials?.securityToken)
                            // A fixed endpoint is used when the response carries none.
                            val endpoint = uploadParam.endpoint ?: "oss-cn-hongkong.aliyuncs.com"
                            val oss = OSSClient(requireActivity(), endpoint, credentialProvider)
                            android.util.Log.i("uploadForAliOss", "filePath::::" + list[0])
                            val commonPutRequest = PutObjectRequest("example-bucket",remoteObjectName,list[0])
                            commonPutRequest.progressCallback = UploadProgressLogger(3)
                            // The upload is asynchronous. The callback deletes the file on HTTP
                            // status 200 and dismisses the loading dialog whether the upload
                            // succeeds or fails.
                            oss.asyncPutObject(commonPutRequest, SettingFragmentOssUploadCallback(list, this))
                        }
                    }
                } else {
                    // Closes the dialog that the permission callback opened before requesting
                    // parameters.
                    hideLoading() 
                }
            }
            HttpReqType.VIPSIGN ->{
                val vipSignRsp = httpStatus.rsp as VipSignRsp
                if (vipSignRsp.code == "1000") {
                    // The %d placeholder is replaced by plain text with the gift minutes, or with
                    // 30 when the response has none. For example, signGiftmins 45 puts 45 in place
                    // of %d.
                    RxToast.success(resources.getString(R.string.SingInGive).replace("%d", (vipSignRsp.data?.signGiftmins ?: 30).toString()))
                    // A new login check follows, and its CHECK_LOGIN branch stores any extended
                    // expiry.
                    mainAtyVM.checkLogin()
                } else {
                    RxToast.error(resources.getString(R.string.CheckFailed)+vipSignRsp.message)
                }
            }
            else -> {}
        }
    }

    override fun httpLoading(httpStatus: HttpStatus.Loading) {
        super.httpLoading(httpStatus)
    }

     override fun httpFailure(httpStatus: HttpStatus.Failure) {
        when(httpStatus.reqType){
            HttpReqType.CHECK_LOGIN ->{
                // Failures only report or close the dialog; no stored state changes in any branch.
                CommonUtils.showErrorToast(resources,"getString(...)",R.string.QueryFailed)
            }
            HttpReqType.GET_AIRNODES -> {
                // A failed node request is only logged, with no toast.
                Logger.e("获取节点异常："+httpStatus.msg)
            }
            HttpReqType.UploadParameters -> {
                hideLoading()
                    }
            HttpReqType.VIPSIGN ->{
                RxToast.error(resources.getString(R.string.CheckFailed) + httpStatus.msg)
            }
            else -> {}
        }
    }


    fun updateActivity(language: String, locale: Locale) {
        // Saved so that setExpireDate picks its date pattern from this choice rather than from the
        // locale.
        MMKV.defaultMMKV().encode("languageInfo", language)
        val resources = resources

        val metrics = resources.displayMetrics

        val configuration = resources.configuration

        // Writes the locale into the Resources configuration, so strings looked up through it
        // afterwards use that locale.
        configuration.locale = locale

        resources.updateConfiguration(configuration, metrics)

        // NEW_TASK together with CLEAR_TASK removes every activity in the task and leaves
        // SplashActivity as the only one.
        val intent = Intent(requireActivity(), SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or

                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)

        requireActivity().finish()
    }

    /**
     * Treats the account as expired unless vpn_valid_period is positive and not earlier than the
     * current time in milliseconds. A missing key reads as 0 and so counts as expired, while a
     * period equal to the current time still returns false.
     */
    fun isVpnExpired(): Boolean {
        val mk = MMKV.defaultMMKV()
        val validPeriod = mk.decodeLong("vpn_valid_period")
        if (validPeriod > 0) {
            val nowTime = System.currentTimeMillis()
            Log.d("validPeriod==>$validPeriod, nowTime==>$nowTime")
            if (validPeriod >= nowTime) {
                return false
            }
        }
        return true
    }
    /**
     * Logs the user out. It removes the session and node keys from MMKV, stops the VPN through the
     * home fragment, stops the upload timer and heartbeat, starts profile cleanup and then
     * replaces the activity with LoginActivity.
     */
    public fun clearUserInfo() {
        MMKV.defaultMMKV().removeValueForKey("ph_token")
        MMKV.defaultMMKV().removeValueForKey("token")
        MMKV.defaultMMKV().removeValueForKey("current_node")
        MMKV.defaultMMKV().removeValueForKey("node_select_name_key")
        MMKV.defaultMMKV().removeValueForKey("userCommand")
        MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
        MMKV.defaultMMKV().removeValueForKey("PROFILE_SUB_URL")
        MMKV.defaultMMKV().removeValueForKey("MMKV_KEY_Switch_Finsh_Set")
        UIMainActivity.subbed = false
        Log.d("cleanUserInfo clashRunning==>${HomeFragment.clashRunning}")
        // Stopping goes through the home fragment held in fragments; with that list empty, nothing
        // is stopped here even while clashRunning is true.
        if (HomeFragment.clashRunning) {
            fragments.forEach {
                if (it is HomeFragment) {
                    it.stopClash()
                }
            }
        }
        // The host must be UIMainActivity; any other host throws ClassCastException at this cast.
        if (activity != null) {
            (activity as UIMainActivity).stopUploadTimer()
        }
        mainAtyVM.stopHeartBeat()
        // Cleanup runs on the fragment's own IO scope and receives the launched coroutine's scope.
        // It is not awaited before LoginActivity starts.
        launch(Dispatchers.IO) { profileCleanupCoroutine(this) }
        val intent = Intent(CommonUtils.getApp(), LoginActivity::class.java)
        startActivity(intent)
        requireActivity().finish()
    }
}
