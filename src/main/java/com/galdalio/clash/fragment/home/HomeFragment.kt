/*
 * Home screen of the VPN client. init builds the view by hand and shows the expiry date, proxy
 * mode, selected node and a scrolling notice, and it sends each clickable area to
 * HomeClickListener with an index from 0 to 7. Connection state arrives through ClashStateReceiver
 * broadcasts and through StartClashTask via startClash, while the static clashRunning and isGlo
 * flags hold the last known state. Server replies reach httpSuccess and httpFailure once
 * onActivityCreated has created MainAtyVM. A startup reply starts ConnectionService, whose
 * ResultReceiver callbacks report back through appUpStatus, and mode changes are pushed to the
 * core through UIMainActivity.clashBinder on the IO scope.
 */
package com.galdalio.clash.fragment.home

import app.home.HomeClickListener
import androidx.core.content.ContextCompat
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.core.model.TunnelState
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.entity.ClashNodebBean
import com.galdalio.clash.fragment.BaseFragment
import com.galdalio.clash.listener.AsyncCallBackListener
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.AppStartupStatus
import com.galdalio.clash.net.http.entity.PhDownloadUrlRsp
import com.galdalio.clash.service.ConnectionService
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.util.MarqueeTextView
import com.galdalio.clash.util.PayUtils
import com.galdalio.clash.util.Utils
import com.galdalio.clash.util.stopClashService
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import com.galdalio.clash.vm.MainAtyVM
import app.actions.GlobalModeLambda
import app.home.CountryFlagUpdater
import app.home.StartClashTask
import app.home.cleanProfiles
import app.home.setGlobalMode
import app.home.updateExpirationText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * The fragment acts as its own CoroutineScope backed by an IO dispatcher scope, so a bare launch
 * runs off the main thread unless it is given Dispatchers.Main.
 */
class HomeFragment : BaseFragment(), CoroutineScope {
    companion object {

        /**
         * REQUEST_CONNECT, CHECK_NODE_REQUEST_CODE and Proxy_Mode_REQUEST_CODE are the request
         * codes that onActivityResult branches on.
         */
        const val REQUEST_CONNECT = 1
        const val CHECK_NODE_REQUEST_CODE = 2
        const val CHECK_NODE_RESULT_CODE = 3
        const val Proxy_Mode_REQUEST_CODE = 4

        /**
         * These flags are static, so every instance and other classes share them. isGlo is set by
         * the ACTION_Glo_Mode broadcast and read by refreshProxyMode, and clashRunning follows the
         * started and stopped broadcasts.
         */
        var isGlo = false
        var clashRunning = false
        /**
         * These are the state codes passed to stateChanged; Clash_Starting leaves the view as it
         * is.
         */
        const val Clash_Starting = 22
        const val Clash_Started = 11
        const val Clash_Stop = 33

        /** A missing or past "vpn_valid_period" counts as expired, as in checkExpire. */
        fun isVpnExpired(): Boolean {
            val validPeriod = MMKV.defaultMMKV().decodeLong("vpn_valid_period")
            return validPeriod <= 0 || validPeriod < System.currentTimeMillis()
        }
    }

    /**
     * This scope backs coroutineContext, so launch without a dispatcher runs on IO.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * The list only ever holds this fragment, so the loop in cleanUserInfo stops this instance's
     * connection.
     */
    private val instances = arrayListOf<Any>(this)
    /**
     * The counter is incremented once per startActivityForResult call so that every registry key
     * is distinct; for example, the first call registers key "0" and the next one "1".
     */
    val counter = AtomicInteger(0)

    var proList: List<ClashNodebBean>? = null
  
    /**
     * -1 means no startup id has been received yet; httpSuccess replaces it with the server's id
     * from the AppStartupStatus reply.
     */
    var connectId: Int = -1
    @SuppressLint("RestrictedApi")
    private val resultReceiver = object : ResultReceiver(null) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            val data = resultData.getString("data")
            Log.d("ping to from Service: $data")
            if (connectId != -1) {
                mainAtyVM.appUpStatus(connectId)
            }

          }
    }
  

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private var loadingDialog: RxDialogShapeLoading? = null

    private lateinit var rxDialogShapeLoading: RxDialogShapeLoading

    private val clashStateReceiver = ClashStateReceiver()

    /**
     * The receiver is an inner class so it can reach the fragment's views and dialog. Each action
     * updates the start button's selection, the shared flags or the loading dialog.
     */
    inner class ClashStateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            Log.i("action==>$action")
            when (action) {
                Intents.ACTION_CLASH_STARTED -> {
                    // rxDialogShapeLoading is lateinit, assigned in onActivityCreated before this
                    // receiver is registered.
                    if (this@HomeFragment::rxDialogShapeLoading.isInitialized) rxDialogShapeLoading.cancel()
                    // The selected state of the start button is what marks it as connected.
                    acceleratedStartup.isSelected = true
                    clashRunning = true
                    if (isAdded) RxToast.success(resources.getString(R.string.AccelerateSuccess))
                    // The current mode is applied again to the newly started core, since
                    // refreshProxyMode pushes Global or Rule through the binder.
                    refreshProxyMode()
                }
                Intents.ACTION_CLASH_STOPPED -> {
                    if (this@HomeFragment::rxDialogShapeLoading.isInitialized) rxDialogShapeLoading.cancel()
                    acceleratedStartup.isSelected = false
                    clashRunning = false

                    // The upload timer lives in UIMainActivity, and stopping it here ties it to
                    // the core being down.
                    stopUploadTimer()
                }
                Intents.ACTION_CLASH_REQUEST_STOP -> {
                    Log.d("ACTION_CLASH_REQUEST_STOP")

                    if (this@HomeFragment::rxDialogShapeLoading.isInitialized) {
                        // The disconnecting dialog is shown only when none is already up; it is
                        // cancelled when ACTION_CLASH_STOPPED arrives.
                        if (!rxDialogShapeLoading.isShowing) {
                            if (isAdded) rxDialogShapeLoading.setMessage(resources.getString(R.string.Disconnecting))
                            rxDialogShapeLoading.show()
                        }
                    }
                }
                Intents.ACTION_Glo_Mode -> {
                    // intent is non-null here because its action matched. A missing extra gives
                    // false, which refreshProxyMode treats as rule mode.
                    val mode = intent!!.getBooleanExtra("mode", false)
                    Log.d("ACTION_Glo_Mode mode==>$mode")
                    isGlo = mode
                }
            }
        }
    }


    /**
     * The view model is created in onActivityCreated, so resultReceiver, getNodes and
     * cleanUserInfo must not run before that.
     */
    lateinit var mainAtyVM: MainAtyVM
  
    private lateinit var llCustomer: LinearLayout

    private lateinit var tvBinding: TextView


    private lateinit var tvNotice: MarqueeTextView
    private lateinit var llNoticeBackground: LinearLayout

    private lateinit var llIntelligentMode : ConstraintLayout
    private lateinit var acceleratedStartup: AppCompatImageView
    lateinit var countryIv: AppCompatImageView
    lateinit var nodeNameTv: TextView
    private lateinit var ivProxyMode: AppCompatImageView
    private lateinit var tvProxyMode: TextView

    lateinit var tvExpirationTime: TextView

    private lateinit var refreshExpire: ImageView

    private lateinit var llLine: ConstraintLayout

    private lateinit var clActivity: ConstraintLayout


    private lateinit var clMember: ConstraintLayout

    /**
     * BaseFragment calls this with its title bar pieces. The home screen hides them, binds every
     * lateinit view field from its own layout and adds that layout to the container. Later methods
     * assume these fields are set.
     */
    override fun init(
        titleBarRl: RelativeLayout,
        backIv: ImageView,
        moreTv: TextView,
        titleTv: TextView,
        container: FrameLayout
    ) {
        titleBarRl.visibility = View.GONE
        titleTv.visibility = View.GONE
        backIv.visibility = View.GONE

        // The layout is inflated with the application context, so the inflater uses that context's
        // theme.
        val contentView: View = View.inflate(CommonUtils.getApp(), R.layout.home_fragment_layout, null)
        llCustomer = contentView.findViewById(R.id.llCustomer)
        tvBinding = contentView.findViewById(R.id.tvBinding)
        ivProxyMode = contentView.findViewById(R.id.iv_proxy_mode)

        tvProxyMode = contentView.findViewById(R.id.tv_proxy_model)
        tvExpirationTime = contentView.findViewById(R.id.tvExpirationTime)
        refreshExpire = contentView.findViewById(R.id.refresh_expire_iv)

        llLine = contentView.findViewById(R.id.llLine)
        clActivity = contentView.findViewById(R.id.clActivity)
        clMember = contentView.findViewById(R.id.clMember)
    
        tvNotice = contentView.findViewById(R.id.tvNotice)
        llNoticeBackground = contentView.findViewById(R.id.llNoticeBackground)
        
        llIntelligentMode = contentView.findViewById(R.id.llIntelligentMode)

        acceleratedStartup =
            contentView.findViewById(R.id.acceleratedStartup)
        countryIv = contentView.findViewById(R.id.countryIv)
   
        nodeNameTv = contentView.findViewById(R.id.nodeNameTv)
     

        // The index tells HomeClickListener which control was tapped; the numbers 0 to 7 follow
        // the order of these calls.
        llLine.setOnClickListener(HomeClickListener(this, 0))
        llCustomer.setOnClickListener(HomeClickListener(this, 1))
        tvBinding.setOnClickListener(HomeClickListener(this, 2))
        llIntelligentMode.setOnClickListener(HomeClickListener(this, 3))
        refreshExpire.setOnClickListener(HomeClickListener(this, 4))
        acceleratedStartup.setOnClickListener(HomeClickListener(this, 5))


        clActivity.setOnClickListener(HomeClickListener(this, 6))
        clMember.setOnClickListener(HomeClickListener(this, 7))


        // Both calls fill in stored values before the view is attached.
        setExpireDate()

        // The first mode icon comes from UIMainActivity.globalMode, not from isGlo.
        updateProxyModeView(UIMainActivity.globalMode)
        val node_select_name = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
        TextUtils.isEmpty(node_select_name)

        // The texts come from the activity's resources, so they follow its configuration.
        contentView.findViewById<TextView>(R.id.tvCustomer).text = requireActivity().resources.getString(R.string.kefu)
        tvBinding.text = requireActivity().resources.getString(R.string.binding)
        tvProxyMode.text = requireActivity().resources.getString(R.string.IntelligentMode)
        nodeNameTv.text = requireActivity().resources.getString(R.string.AutomaticSelection)
        contentView.findViewById<TextView>(R.id.tvExpirationTimeTxt).text = requireActivity().resources.getString(R.string.expire_date)
        contentView.findViewById<TextView>(R.id.tvGetMember).text = requireActivity().resources.getString(R.string.getMember)
        contentView.findViewById<TextView>(R.id.tvGetMemberStr).text = requireActivity().resources.getString(R.string.MoreWonderful)

        // The binding prompt is hidden when the remembered login name is already an email address
        // or a phone number.
        val username = MMKV.defaultMMKV().decodeString("remember_username")

        if (PayUtils.isEmail(username) || PayUtils.isPhoneNumber(username)) tvBinding.visibility = View.GONE
        else tvBinding.visibility = View.VISIBLE
        container.addView(contentView)
    }


    /**
     * The code runs on lifecycleScope, so on the main thread. "vpn_valid_period" holds epoch
     * milliseconds and is formatted in the device time zone. A value of 0, which is also what a
     * missing key returns, leaves the label as an empty string before updateExpirationText works
     * on it.
     */
    @SuppressLint("SimpleDateFormat")
    fun setExpireDate() {
        lifecycleScope.launch {
            var dataTime = MMKV.defaultMMKV().decodeLong("vpn_valid_period")
            var str = ""
            if (dataTime > 0L){
                var date = Date(dataTime)
                str = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
            }
            tvExpirationTime.text = str
            updateExpirationText(this@HomeFragment)
        }
    }

    /**
     * 判断您的VPN是否已过期
     */
    fun checkExpire(): Boolean {
        // The result starts as expired and only clears when a positive stored time is at or after
        // now. For example, validPeriod 5000 with now 4000 returns false, while 0 returns true
        // without reading the clock.
        var expire = true
        val validPeriod = MMKV.defaultMMKV().decodeLong("vpn_valid_period")
        if (validPeriod > 0) {
            val nowTime = System.currentTimeMillis()
            Log.d("validPeriod==>$validPeriod, nowTime==>$nowTime")
            if (validPeriod >= nowTime) {
                expire = false //没有过期
            }
        }
        return expire
    }

    /**
     * This mirrors a start result onto the button: Clash_Started (11) selects it and may show a
     * toast, and Clash_Stop (33) deselects it. Clash_Starting (22) and any other code do nothing.
     * isAdded guards the resources lookup, which throws on a detached fragment.
     */
    fun stateChanged(state: Int, showToast: Boolean) {
        Logger.i("!!!!!!!!!!:$state")
        when (state) {
            Clash_Started -> {
                acceleratedStartup.isSelected = true
                if (showToast && isAdded) RxToast.success(resources.getString(R.string.AccelerateSuccess))
            }
            Clash_Starting -> {
            }
            Clash_Stop -> acceleratedStartup.isSelected = false
        }
    }

    // Registers a one-off launcher on the main thread and suspends until its result arrives
    suspend fun <I, O> startActivityForResult(
        contract: ActivityResultContract<I, O>,
        input: I
    ): O = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { continuation ->
            var launcher: ActivityResultLauncher<I>? = null
            // The launcher is assigned before launch so the callback can unregister it once the
            // result arrives. The registry entry is keyed by the counter value.
            val registered = requireActivity().activityResultRegistry.register(
                counter.getAndIncrement().toString(),
                contract
            ) { result ->
                launcher?.unregister()
                continuation.resume(result)
            }
            launcher = registered
            registered.launch(input)
        }
    }


    /**
     * Failures are only logged; no state or view changes.
     */
    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        when (httpStatus.reqType) {
            HttpReqType.AppStartupStatus -> Log.d("AppStartupStatus is Failure " + httpStatus.msg)
            HttpReqType.AppUpStatus -> {
                Log.d("AppUpStatus is Failure " + httpStatus.msg)
            }
            HttpReqType.AppStopStatus -> {
                Log.d("AppStopStatus is Failure " + httpStatus.msg)
            }

            else -> {
            }
        }
    }

    override fun httpLoading(httpStatus: HttpStatus.Loading) {

    }

    /**
     * The handler branches on the request type and casts rsp to the response class that type
     * carries.
     */
    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.AppStartupStatus -> {
                Log.d("AppStartupStatus is Success ${httpStatus.rsp}")
                val appStartupStatus = httpStatus.rsp as AppStartupStatus
                if (appStartupStatus.data != null) {
                    if (appStartupStatus.data.id != null) {
                        // The id is kept in memory for resultReceiver and in MMKV under
                        // "connectId".
                        connectId = appStartupStatus.data.id
                        MMKV.defaultMMKV().encode("connectId", appStartupStatus.data.id)
                        val intent = Intent(requireContext(), ConnectionService::class.java)
                        intent.putExtra("receiver", resultReceiver)
                        // The service is started only when it is not running; if it is already
                        // running, this intent and its new receiver are not delivered.
                        val isServiceRunning: Boolean =
                            Utils.isServiceRunning(
                                requireContext(),
                                ConnectionService::class.java
                            )
                        android.util.Log.i(
                            "AppStartupStatus",
                            "data::$isServiceRunning"
                        )
                        if (!isServiceRunning) {
                            requireContext().startService(intent)
                        }
                    }
                }
            }

            HttpReqType.AppUpStatus -> {
                Log.d("AppUpStatus is Success ${httpStatus.rsp}")
            }

            HttpReqType.AppStopStatus -> {
                Log.d("AppStopStatus is Success ${httpStatus.rsp}")

                // A stop reply ends the connection-report service.
                val intent = Intent(requireContext(), ConnectionService::class.java)

                requireContext().stopService(intent)
            }

            HttpReqType.GetDownloadUrl -> {

                val rsp = httpStatus.rsp as PhDownloadUrlRsp

                when (rsp.code) {
                    // Only code 1000 is handled. An empty notice hides the notice bar, and a null
                    // one leaves the bar untouched.
                    1000 -> {

                        if (null != rsp.data?.notice) {
                            if (rsp.data.notice.isNotEmpty()) {
                                tvNotice.text = rsp.data.notice
                                // The shown notice text is saved under "have_read".
                                MMKV.defaultMMKV().encode("have_read", rsp.data.notice)
                                // Focus, a single line and horizontal scrolling are what let the
                                // marquee ellipsize run, and a repeat limit of Int.MAX_VALUE keeps
                                // it scrolling.
                                tvNotice.requestFocus()
                                tvNotice.marqueeRepeatLimit = Int.MAX_VALUE
                                tvNotice.isFocusable = true
                                tvNotice.ellipsize = TextUtils.TruncateAt.MARQUEE
                                tvNotice.setSingleLine()
                                tvNotice.isFocusableInTouchMode = true
                                tvNotice.setHorizontallyScrolling(true)
                            }
                            else llNoticeBackground.visibility = View.GONE
                        }

                    }
                }
            }

            else -> {
            }
        }
    }


    /**
     * This sets up the view model, asks for the notice and registers the state receiver. The
     * loading dialog is built before registration so the receiver's cancel and show calls find it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
      
        Logger.d("onActivityCreated")

        mainAtyVM = ViewModelProvider(this)[MainAtyVM::class.java]
        observe(this, mainAtyVM)

        mainAtyVM.getRuningNoticeInfo()

        val intentFilter = IntentFilter()
        intentFilter.addAction(Intents.ACTION_CLASH_STARTED)
        intentFilter.addAction(Intents.ACTION_CLASH_STOPPED)
        intentFilter.addAction(Intents.ACTION_CLASH_REQUEST_STOP)
        intentFilter.addAction(Intents.ACTION_Glo_Mode)
        intentFilter.addAction(Intents.ACTION_OVERRIDE_CHANGED)
    
        rxDialogShapeLoading = RxDialogShapeLoading(requireContext())
        // When both the device and the app target Android 14 or later, a receiver registered at
        // runtime must declare whether it is exported; RECEIVER_EXPORTED also accepts broadcasts
        // from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && requireContext().applicationInfo.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ContextCompat.registerReceiver(requireContext(), clashStateReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED)
        } else {
            requireContext().registerReceiver(clashStateReceiver, intentFilter)
        }

    }

    /** The receiver registered with the view (onActivityCreated) goes with it. */
    override fun onDestroyView() {
        super.onDestroyView()
        // unregisterReceiver throws for a receiver that is not registered, so each call must pair
        // with exactly one registration in onActivityCreated.
        requireContext().unregisterReceiver(clashStateReceiver)
    }

    /**
     * The activity is cast to UIMainActivity, so this fragment must be hosted by that activity;
     * without an activity the call does nothing.
     */
    fun goBackupRecharge() {
        if (activity != null) (activity as UIMainActivity).goBackupRechargeWeb()
    }

    /**
     * This stops the connection-report service if it is still running when the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        val isServiceRunning: Boolean =
            Utils.isServiceRunning(requireContext(), ConnectionService::class.java)

        if (isServiceRunning) {

            val intent = Intent(requireContext(), ConnectionService::class.java)

            requireContext().stopService(intent)
        }
    }

    /**
     * This applies global mode for the chosen node. With no saved node name, it fetches the node
     * list from UIMainActivity.subUrl and hands the first node's name to GlobalModeLambda. With a
     * saved name, it switches the session override to Global, waits for the core to expose the
     * GLOBAL group and then selects the node in it. It returns quietly when subUrl or the binder
     * is null.
     */
    private suspend fun getNodes() {
        val selected_name = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
        Log.d("getNodes selected_name==>$selected_name")
        if (TextUtils.isEmpty(selected_name)) {
            val url = UIMainActivity.subUrl ?: return
            mainAtyVM.getNodeOther(url, object : AsyncCallBackListener {
                override fun suc(data: Any?) {
                    proList = data as MutableList<ClashNodebBean>
                    val nodes = proList
                    if (nodes != null) {

                        val name = nodes[0].name
                        if (!TextUtils.isEmpty(name)) {
                            // GlobalModeLambda receives the name wrapped in a Ref.ObjectRef,
                            // together with the new coroutine's scope.
                            GlobalScope.launch(Dispatchers.IO) {
                                GlobalModeLambda(Ref.ObjectRef<String>().apply { element = name })(this)
                            }
                        }
                    }
                }

                override fun faild(response: Response) {}
                override fun err(msg: String, exception: Exception?) {}
            })
            return
        }
        val binder = UIMainActivity.clashBinder ?: return
        // 设置全局代理
        val patch = binder.queryOverride(Clash.OverrideSlot.Session)
        patch.mode = TunnelState.Mode.Global
        binder.patchOverride(Clash.OverrideSlot.Session, patch)
        // The code waits three seconds for the mode patch, then makes up to four checks one second
        // apart. For example, if GLOBAL appears on the third check the loop breaks after two extra
        // delays; if it never appears, the selector is still patched after about seven seconds.
        delay(3000)
        for (i in 0..3) {
            val proxyNames = binder.queryProxyGroupNames(false)
            if (proxyNames.isEmpty() || proxyNames[0] != "GLOBAL") {
                Log.d("repeat agent")
                delay(1000)
            } else {
                Log.d("repeat end")
                break
            }
        }
        // selected_name is non-empty here because the empty case returned above.
        binder.patchSelector("GLOBAL", selected_name!!)
    }


    /**
     * The mode comes from isGlo, set by the last ACTION_Glo_Mode broadcast; "global_model" from
     * MMKV is only logged. The view is updated first on the calling thread, which must be the main
     * thread, and then the core is switched on IO. Global goes through getNodes; otherwise the
     * session override's mode becomes Rule, a step skipped when clashBinder is null.
     */
    fun refreshProxyMode() {
        val isGlobal = isGlo
        val isGlobal2 = MMKV.defaultMMKV().decodeBool("global_model", false)
  
        Log.i("checkGlo isGlobal==>$isGlobal, isGlobal2==>$isGlobal2")
        updateProxyModeView(isGlobal)
        launch(Dispatchers.IO) {
            if (isGlobal) {
                getNodes()
            } else {
                val binder = UIMainActivity.clashBinder ?: return@launch
                val override = binder.queryOverride(Clash.OverrideSlot.Session)
                override.mode = TunnelState.Mode.Rule
                binder.patchOverride(Clash.OverrideSlot.Session, override)
            }
        }
    }

    /**
     * The icon is set even when the fragment is detached; only the text needs resources and
     * therefore isAdded.
     */
    fun updateProxyModeView(isGlobal: Boolean) {
        if (isGlobal) {
            ivProxyMode.setImageResource(R.drawable.ic_s_global)
            if (isAdded) {
                tvProxyMode.text = resources.getString(R.string.GlobalMode)
            }
        } else {
            ivProxyMode.setImageResource(R.drawable.smart)
            if (isAdded) {
                tvProxyMode.text = resources.getString(R.string.IntelligentMode)
            }
        }
    }

    /**
     * Both timer calls delegate to UIMainActivity and do nothing when the fragment has no
     * activity.
     */
    fun startUploadTimer() {
        if (activity != null) (activity as UIMainActivity).startUploadTimer()
    }

    fun stopUploadTimer() {
        if (activity != null) (activity as UIMainActivity).stopUploadTimer()
    }

    /**
     * This logs the user out. It drops the stored tokens and node choice, stops the core if it is
     * running, halts the upload timer and heartbeat, clears profiles on IO, then opens
     * LoginActivity and finishes the host activity. mainAtyVM must be initialised and the fragment
     * attached.
     */
    fun cleanUserInfo() {

        MMKV.defaultMMKV().removeValueForKey("ph_token")
        MMKV.defaultMMKV().removeValueForKey("token")
        MMKV.defaultMMKV().removeValueForKey("current_node")
        MMKV.defaultMMKV().removeValueForKey("node_select_name_key")
        MMKV.defaultMMKV().removeValueForKey("userCommand")
        Log.d("cleanUserInfo clashRunning==>$clashRunning")
        if (clashRunning) {
            for (instance in instances) {
                if (instance is HomeFragment) {
                    instance.stopClash()
                }
            }
        }
        stopUploadTimer()

        mainAtyVM.stopHeartBeat()

        launch(Dispatchers.IO) {
            cleanProfiles()
        }
        val intent = Intent(CommonUtils.getApp(), LoginActivity::class.java) 
        startActivity(intent)
        requireActivity().finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("onActivityResult ==>>>  requestCode:$requestCode  resultCode:$resultCode")
        when (requestCode) {
            // On a non-OK connect result, the disconnect dialog is dismissed instead.
            REQUEST_CONNECT -> if (resultCode == Activity.RESULT_OK) {
                if (clashRunning) {
                    Log.d("clashRunning $clashRunning")
                } else {
                    startClash(false)
                }
            } else {
                if (::rxDialogShapeLoading.isInitialized) rxDialogShapeLoading.cancel()
            }

            // For the node picker result, a non-null name updates the flag and the mode on the
            // main thread, starts the core if it is down and applies the proxy mode again.
            CHECK_NODE_REQUEST_CODE -> {

                val nodeName = data?.extras?.getString("select_node_name")
                val vpnIsRunning = data?.extras?.getBoolean("vpn_is_runing")
                Log.d("onActivityResult ==>>>  Node:$nodeName")

                if (nodeName != null) {
                    launch(Dispatchers.Main) {
                        CountryFlagUpdater(this@HomeFragment, nodeName).update()
                        setGlobalMode(nodeName)
                    }

                    if (clashRunning) {
                        Log.d("clashRunning $clashRunning")
                    } else {
                        startClash(false)
                    }

                    refreshProxyMode()

                    // vpnIsRunning is a nullable Boolean. Comparing with true treats a missing
                    // extra as false.
                    if (vpnIsRunning == true)
                        if (!clashRunning) startClash(false)
                }
            }

            // When the mode screen returns, the mode is applied again from whatever isGlo holds
            // now.
            Proxy_Mode_REQUEST_CODE -> refreshProxyMode()
        }
    }

    /**
     * The dialog is created lazily with the context of the first call; later calls only change the
     * message and show the dialog if it is hidden. An empty message falls back to a built-in
     * default text.
     */
    fun showLoading(message: String, context: Context) {
        var text = message
        if (TextUtils.isEmpty(text)) {
            text = "进行中..."
        }
        if (loadingDialog == null) loadingDialog =
            RxDialogShapeLoading(context)
        loadingDialog?.setMessage(text)
        if (loadingDialog != null && !loadingDialog!!.isShowing) loadingDialog?.show()
    }

    fun hideLoading() {
        // This does nothing when the dialog was never created or is not showing.
        if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog?.cancel()
    }

    fun startClash(isReStart: Boolean) {
        // The work runs in the fragment's IO scope and returns at once when no activity is
        // attached. The loading dialog is shown on Main, then StartClashTask.execute is called
        // from the same coroutine with isReStart passed through.
        launch {
            val currentActivity = getActivity() ?: return@launch
            withContext(Dispatchers.Main) {
                showLoading(
                    currentActivity.resources.getString(R.string.Speeding),
                    currentActivity
                )
            }
            StartClashTask(isReStart, this@HomeFragment).execute()
        }
    }

    fun stopClash() {
        // context is used instead of requireContext, so a detached fragment skips the stop instead
        // of throwing.
        val ctx = context
        if (ctx != null) {
            ctx.stopClashService()
        }
    }

    override fun onResume() {
        super.onResume()


        // The heartbeat restarts on every resume while a token is stored; cleanUserInfo removes
        // "token", so no heartbeat starts after logout.
        lifecycleScope.launch {
            val token = MMKV.defaultMMKV().decodeString("token")
            if (!TextUtils.isEmpty(token)) {
           
                mainAtyVM.beginHeartBeat(token)


            }
        }

    }
}
