/*
 * Drives the accelerate screen: it shows the chosen node with its country flag, the account expiry
 * time and the proxy mode, and starts or stops the tunnel service from the accelerate button. Taps
 * open pickers for result, and onActivityResult uses their answers to update the node label, start
 * acceleration and re-apply the proxy mode. The service reports back through broadcasts caught by
 * ClashStateReceiver, which updates the button, the shared clashRunning flag and the upload timer.
 * After a start, the startup is reported to the view model, the returned id is kept in connectId,
 * and every ConnectionService report sends an update with that id. Stored choices (selected node,
 * expiry, language) are read from the default MMKV instance.
 */
package com.galdalio.clash.fragment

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
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.core.model.TunnelState
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.BalanceActivity
import com.galdalio.clash.act.ChangeNodeActivity
import com.galdalio.clash.act.NewMainActivity
import com.galdalio.clash.act.ProxyModelActivity
import com.galdalio.clash.util.startClashService
import com.galdalio.clash.entity.ClashNodebBean
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.AppStartupStatus
import com.galdalio.clash.service.ConnectionService
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.util.stopClashService
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import com.galdalio.clash.view.dialog.RxDialogSureCancel
import app.actions.DialogCancelListener
import app.actions.NewAccClickListener
import app.ui.handler.DialogActionClickListener

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewAccFragment : BaseFragment(), CoroutineScope, View.OnClickListener {

    /**
     * Calls to launch without a dispatcher run on IO. This scope is separate from lifecycleScope,
     * so its jobs are not cancelled with the fragment's lifecycle.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    override val coroutineContext: CoroutineContext get() = coroutineScope.coroutineContext


    /**
     * Stays -1 until a successful AppStartupStatus reply supplies an id, and resultReceiver sends
     * status updates only once it differs from -1.
     */
    var connectId = -1

    /**
     * Builds the screen and binds the lateinit views. The later calls to setExpireDate and
     * updateProxyModeView depend on those views being assigned first. Every action that needs a
     * valid account checks isAccountExpired before it does anything.
     */
    override fun init(titleBarRl: RelativeLayout, backIv: ImageView, moreTv: TextView, titleTv: TextView, container: FrameLayout) {
        titleBarRl.visibility = View.VISIBLE
        backIv.visibility = View.INVISIBLE
        moreTv.visibility = View.INVISIBLE
        titleTv.visibility = View.INVISIBLE
        @SuppressLint("InflateParams") val view = View.inflate(activity, R.layout.fragment_accelerate, null)
        val rl_check_node: RelativeLayout = view.findViewById(R.id.rl_check_node)
        tv_node = view.findViewById(R.id.tv_node)
        iv_country = view.findViewById(R.id.iv_country)
        tv_end_time = view.findViewById(R.id.tv_end_time)
        rl_check_node.setOnClickListener(this)
        accelerateIv = view.findViewById(R.id.iv_accelerate)
        accelerateIv.setOnClickListener(this)
        tv_proxy_model = view.findViewById(R.id.tv_proxy_model)
        iv_proxy_mode = view.findViewById(R.id.iv_proxy_mode)
        val ll_proxy_mode = view.findViewById<View>(R.id.ll_proxy_mode)
        // The picker's answer returns under Proxy_Mode_REQUEST_CODE, and onActivityResult then
        // calls refreshProxyMode.
        ll_proxy_mode.setOnClickListener {
            val accountExpired = isAccountExpired()
            if (accountExpired) {
                if (isAdded) {
                    RxToast.warning(requireActivity().resources.getString(R.string.AccountExpired))
                }
                return@setOnClickListener
            }
            val intent = Intent(CommonUtils.getApp(), ProxyModelActivity::class.java)
            startActivityForResult(intent, Proxy_Mode_REQUEST_CODE)
        }
        // The empty default means nothing is shown until a node has been chosen and saved.
        val selected_name: String? = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
        if (!TextUtils.isEmpty(selected_name)) {
            // Runs on Main because the fragment's own scope defaults to IO and views must be
            // touched on the main thread.
            launch(Dispatchers.Main) {
                // The stored name carries its country code in brackets: "[US] Node 1" gives "US",
                // which picks the label and flag; a name without brackets shows as it is.
                val country_code = selected_name!!.substringAfter("[").substringBefore("]")
                val countryInfo = getCountryName(country_code)
                if (tv_node != null) {
                    tv_node.text = countryInfo.cn_name
                }
                if (iv_country != null) {
                    iv_country.setImageResource(countryInfo.drawable)
                }
            }
        }
        view.findViewById<Button>(R.id.recharge_but).setOnClickListener {
            val accountExpired = isAccountExpired()
            if (accountExpired) {
                RxToast.warning(getString(R.string.AccountExpired))
                return@setOnClickListener
            }
            val intent = Intent(CommonUtils.getApp(), BalanceActivity::class.java)
            startActivity(intent)
        }

        view.findViewById<Button>(R.id.backupRecharge).setOnClickListener(NewAccClickListener(this, 1))
        // The cast throws ClassCastException if the host is not a NewMainActivity.
        view.findViewById<ImageView>(R.id.refresh_expire_iv).setOnClickListener {
            (activity as NewMainActivity).getUserInfo()
        }
        setExpireDate()
        updateProxyModeView(NewMainActivity.globalMode)
        container.addView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.d("onActivityCreated")
        // The view model exists only from this point on, so anything that uses accelerateViewModel
        // before onActivityCreated fails on the lateinit.
        accelerateViewModel = ViewModelProvider(this).get(AccelerateViewModel::class.java)
        observe(this, accelerateViewModel)
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intents.ACTION_CLASH_STARTED)
        intentFilter.addAction(Intents.ACTION_CLASH_STOPPED)
        intentFilter.addAction(Intents.ACTION_CLASH_REQUEST_STOP)
        intentFilter.addAction(Intents.ACTION_Glo_Mode)
        intentFilter.addAction(Intents.ACTION_OVERRIDE_CHANGED)
        // Created before the receiver is registered, so the broadcast handlers can use the loading
        // dialog.
        rxDialogShapeLoading = RxDialogShapeLoading(requireContext())
        // Apps that target Android 14 or later, running on Android 14 or later, must give an
        // export flag when they register a receiver at runtime. RECEIVER_NOT_EXPORTED keeps out
        // broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && requireContext().applicationInfo.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requireContext().registerReceiver(clashStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireContext().registerReceiver(clashStateReceiver, intentFilter)
        }

        MMKV.defaultMMKV().decodeString("token")

    }

    /** The receiver registered with the view (onActivityCreated) goes with it. */
    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must stay paired with the single registration.
        requireContext().unregisterReceiver(clashStateReceiver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("onActivityResult ==>>>  requestCode:$requestCode  resultCode:$resultCode")
        when (requestCode) {
            // The loading dialog closes when the result is not OK. Acceleration is still attempted
            // in either case unless the tunnel is already running.
            REQUEST_CONNECT -> {
                if (resultCode != Activity.RESULT_OK) {
                    rxDialogShapeLoading.cancel()
                }

                if (clashRunning ) {
                    Log.d("clashRunning $clashRunning")
                } else {
                    startAccelerate()
                }
            }

            // The returned name has the same bracketed form as the stored one. The label is
            // updated, a stopped tunnel is started, and the current proxy mode is applied again.
            CHECK_NODE_REQUEST_CODE -> {
                val selectNodeName = data?.extras?.getString("select_node_name")
                val vpnIsRunning = data?.extras?.getBoolean("vpn_is_runing")
                Log.d("onActivityResult ==>>>  Node:$selectNodeName")
                selectNodeName?.let {
                    launch(Dispatchers.Main) {
                        val country_code = it.substringAfter("[").substringBefore("]")
                        val countryInfo = getCountryName(country_code)
                        if (tv_node != null) {
                            tv_node.text = countryInfo.cn_name
                        }
                        if (iv_country != null) {
                            iv_country.setImageResource(countryInfo.drawable)
                        }
                    }

                    if (clashRunning) {
                        Log.d("clashRunning $clashRunning")
                    } else {
                        startAccelerate()
                    }

                    // refreshProxyMode changes nothing in the tunnel while
                    // NewMainActivity.clashManager is null.
                    refreshProxyMode()

                    if (vpnIsRunning == true && !clashRunning) {
                        startAccelerate()
                    }
                }
            }
            Proxy_Mode_REQUEST_CODE -> {
                refreshProxyMode()
            }
        }
    }

    /**
     * Shows the language-specific expiry text, or "--" when the fragment is detached, because
     * getString needs an attached context. Otherwise vpn_valid_period (epoch milliseconds) is
     * formatted month first in the English locale when the stored language is "English", or when
     * nothing is stored and the device language is "en". Any other case uses the year-month-day
     * pattern with the default locale.
     */
    @SuppressLint("SimpleDateFormat")
    fun setExpireDate() {
        val text =
            if (isAccountExpired()) {
                if (isAdded) {
                    getString(R.string.AccountExpired)
                } else {
                    "--"
                }
            } else {
                val mmkv = MMKV.defaultMMKV()
                val validPeriod = mmkv.decodeLong("vpn_valid_period")
                val language = MMKV.defaultMMKV().decodeString("languageInfo", "")
                if (language?.isNotEmpty() == true) {
                    if (language == "English") {
                        val sdf = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH) else SimpleDateFormat(
                            "MM/dd/yyyy HH:mm", Locale.ENGLISH
                        )
                        sdf.format(validPeriod)
                    } else {
                        val sdf = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                        } else {
                            SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                        }
                        sdf.format(validPeriod)
                    }
                } else {
                    // This device-language check is used only when no language choice has been
                    // stored.
                    val deviceLangues = resources.configuration.locale.language
                    if (deviceLangues == "en") {
                        val sdf = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH) else SimpleDateFormat(
                            "MM/dd/yyyy HH:mm", Locale.ENGLISH
                        )
                        sdf.format(validPeriod)
                    } else {
                        val sdf = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                        } else {
                            SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                        }
                        sdf.format(validPeriod)
                    }
                }
            }
        tv_end_time.text = text
    }

    private lateinit var tv_node: TextView
    private lateinit var iv_country: ImageView
    /**
     * Lets other classes reach the node views. Reading them before init throws
     * UninitializedPropertyAccessException.
     */
    val nodeNameTv get() = tv_node
    val countryIv get() = iv_country

    private lateinit var tv_end_time: TextView

    private lateinit var tv_proxy_model: TextView
    private lateinit var iv_proxy_mode: ImageView

    private lateinit var rxDialogShapeLoading: RxDialogShapeLoading

    /**
     * Kept as a field so that the same object is registered and later unregistered.
     */
    private val clashStateReceiver = ClashStateReceiver()

    lateinit var accelerateViewModel: AccelerateViewModel
    private lateinit var accelerateIv: ImageView

    /**
     * Each return to the screen syncs the accelerate button with the process-wide clashRunning
     * flag.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            resume()
        }
    }

    /**
     * With no saved node, it fetches the list from the subscription URL, and NodesCallback picks
     * the first entry. Otherwise it switches the session override to Global, waits 3 s, and then
     * polls up to 4 times, 1 s apart, until the first group is GLOBAL. That is at most 3000 + 4 ×
     * 1000 = 7000 ms. The saved node is then selected in GLOBAL even if GLOBAL never appeared.
     */
    private suspend fun getNodes() {
        val selected_name = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
        Log.d("getNodes selected_name==>${selected_name}")
        if (TextUtils.isEmpty(selected_name)) {
            val url = NewMainActivity.subUrl
            url?.let {
                accelerateViewModel.get_Node_Other(url, NodesCallback(this))
            }
            return
        }
        // Without a bound manager it returns without changing the mode.
        val binder = NewMainActivity.clashManager ?: return
        val sessionSlot = Clash.OverrideSlot.Session
        val sessionOverride = binder.queryOverride(sessionSlot)
        sessionOverride.mode = TunnelState.Mode.Global
        binder.patchOverride(sessionSlot, sessionOverride)
        delay(3000)
        for (i in 0..3) {  //最多轮询 4 次得到数据
            val groupNames = binder.queryProxyGroupNames(false)
            if (!groupNames.isNullOrEmpty() && groupNames[0] == "GLOBAL") {
                Log.d("repeat end")
                break
            }
            Log.d("repeat agent")
            delay(1000)
        }
        // The full saved name, brackets included (for example "[US] Node 1"), is passed as the
        // proxy name.
        binder.patchSelector("GLOBAL", selected_name!!)
    }

    // 每次请求使用新的结果登记键
    private val pendingCount = AtomicInteger(0)

    var proList: List<ClashNodebBean>? = null

    /**
     * Registers a launcher on the main thread with the activity's registry, launches it, and
     * suspends until the callback resumes with the result. The callback unregisters the launcher
     * first. Registrations made this way have no lifecycle owner, so only that callback ever
     * removes them.
     */
    private suspend fun <I, O> startActivityForResult(contract: ActivityResultContract<I, O>, input: I): O {
        return withContext(Dispatchers.Main) {
            suspendCoroutine { continuation ->
                val requestKey = pendingCount.getAndIncrement().toString()
                // Declared lateinit so that the callback can refer to the launcher it belongs to.
                lateinit var launcher: ActivityResultLauncher<I>
                launcher = requireActivity().activityResultRegistry.register(requestKey, contract) { result ->
                    launcher.unregister()
                    continuation.resume(result)
                }
                launcher.launch(input)
            }
        }
    }

    /**
     * The activity is null while the fragment is detached, so the timer is not started then.
     */
    private fun startUploadTimer() {
        if (activity != null) {
            (activity as NewMainActivity).startUploadTimer()
        }
    }

    /**
     * The mode comes from isGlo, which ACTION_Glo_Mode broadcasts set; the stored global_model
     * value is only logged. The views update on the calling thread, so call this on the main
     * thread. The tunnel work then runs on IO: Global goes through getNodes, and any other mode
     * sets the session override to Rule.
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
                val binder = NewMainActivity.clashManager ?: return@launch
                val sessionSlot = Clash.OverrideSlot.Session
                val sessionOverride = binder.queryOverride(sessionSlot)
                sessionOverride.mode = TunnelState.Mode.Rule
                binder.patchOverride(sessionSlot, sessionOverride)
            }
        }
    }

    /**
     * The icon is set even while detached, but the text needs resources from an attached fragment,
     * so it is skipped then.
     */
    fun updateProxyModeView(isGlobal: Boolean) {
        if (isGlobal) {
            iv_proxy_mode.setImageResource(R.drawable.ic_s_global)
            if (!isAdded) return
            tv_proxy_model.text = resources.getString(R.string.GlobalMode)
        } else {
            iv_proxy_mode.setImageResource(R.drawable.smart)
            if (!isAdded) return
            tv_proxy_model.text = resources.getString(R.string.IntelligentMode)
        }
    }

    override fun httpLoading(httpStatus: HttpStatus.Loading) {

    }

    /**
     * Failures are only logged, and nothing is retried.
     */
    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        when (httpStatus.reqType) {
            HttpReqType.AppStartupStatus -> {
                Log.d("AppStartupStatus is Failure ${httpStatus.msg}")
            }

            HttpReqType.AppStopStatus -> {
                Log.d("AppStopStatus is Failure ${httpStatus.msg}")
            }


            else -> {}
        }
    }

    /**
     * A startup reply stores its id and starts ConnectionService with resultReceiver attached. A
     * stop reply stops that service. The cast of rsp throws if the reply is not an
     * AppStartupStatus.
     */
    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.AppStartupStatus -> {
                Log.d("AppStartupStatus is Success ${httpStatus.rsp}")
                val rspData: AppStartupStatus = httpStatus.rsp as AppStartupStatus
                val id = rspData.data?.id
                if (id != null) {
                    connectId = id
                    val intent = Intent(requireContext(), ConnectionService::class.java)
                    intent.putExtra("receiver", resultReceiver)
                    requireContext().startService(intent)
                }
            }

            HttpReqType.AppStopStatus -> {
                Log.d("AppStopStatus is Success ${httpStatus.rsp}")
                val intent = Intent(requireContext(), ConnectionService::class.java)
                requireContext().stopService(intent)
            }

            else -> {}
        }
    }

    /**
     * With a null handler, onReceiveResult runs on whichever thread the service sends from. Each
     * report resends the status for the current connectId.
     */
    private val resultReceiver = object : ResultReceiver(null) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            val newData = resultData.getString("data")
            Log.d("ping to from Service: $newData")
            if (connectId != -1) {
                Log.d("activity  connectId: $connectId")
                accelerateViewModel.appUpStatus(connectId)
            }
        }
    }

    /**
     * An expired account stops here with a warning, and startVpn runs in the fragment's IO scope.
     */
    fun startAccelerate() {
        if (isAccountExpired()) {
            if (isAdded) {
                RxToast.warning(resources.getString(R.string.AccountExpired))
            }
            return
        }
        launch {
            startVpn()
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_check_node -> {
                if (isAccountExpired()) {
                    if (isAdded) {
                        RxToast.warning(requireActivity().resources.getString(R.string.AccountExpired))
                    }
                    return
                }
                //      选择节点进
                val intent = Intent(CommonUtils.getApp(), ChangeNodeActivity::class.java)
                val newUuid = NewMainActivity.newUuid
                // When newUuid is empty, the picker opens without the current node or the running
                // flag.
                if (!TextUtils.isEmpty(newUuid)) {
                    intent.putExtra("current_node", newUuid)
                    intent.putExtra("vpn_is_runing", clashRunning)
                }
                startActivityForResult(intent, CHECK_NODE_REQUEST_CODE)
            }

            R.id.iv_accelerate -> {
                // 加速按钮
                if (clashRunning) {
                    val rxDialogSureCancel = RxDialogSureCancel(activity)
                    if (isAdded) {
                        rxDialogSureCancel.setContent(requireActivity().resources.getString(R.string.StopAccelerating))
                    }
                    rxDialogSureCancel.setCancelListener(DialogCancelListener(rxDialogSureCancel, 0))
                    rxDialogSureCancel.setSureListener {
                        lifecycleScope.launch {
                            stopVpn()
                            DialogActionClickListener(4, this@NewAccFragment, rxDialogSureCancel).onClick(null)
                        }
                    }
                    rxDialogSureCancel.show()
                } else {
                    startAccelerate()
                }
            }

        }
    }

    /**
     * Clash_Starting changes nothing on screen. Clash_Started marks the button and reports the
     * startup to the view model, whose reply reaches httpSuccess. Clash_Stop only clears the
     * button.
     */
    fun stateChanged(state: Int, isShowToast: Boolean) {
        Logger.i("!!!!!!!!!!:$state")
        when (state) {
            Clash_Starting -> {

            }

            Clash_Started -> {
//                        界面刷新
                accelerateIv.isSelected = true
                if (isShowToast) {
                    if (isAdded) {
                        RxToast.success(resources.getString(R.string.AccelerateSuccess))
                    }
                }
                accelerateViewModel.appStartupStatus()
            }

            // 停止加速
            Clash_Stop -> {
//                        界面刷新
                accelerateIv.isSelected = false
            }

            else -> {}
        }
    }

    // 定义广播接收器
    inner class ClashStateReceiver : BroadcastReceiver() {
        /**
         * Registered without a handler, so this runs on the main thread, which lets it touch views
         * directly.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i("action==>${intent?.action}")
            when (intent?.action) {
                Intents.ACTION_CLASH_STARTED -> {
                    // The loading dialog is lateinit, so it is checked before use.
                    if (this@NewAccFragment::rxDialogShapeLoading.isInitialized) {
                        rxDialogShapeLoading.cancel()
                    }
                    accelerateIv.isSelected = true
                    clashRunning = true
                    if (isAdded) {
                        RxToast.success(resources.getString(R.string.AccelerateSuccess))
                    }
                    // Passes false because the success toast has already been shown just above.
                    stateChanged(Clash_Started, false)
                    startUploadTimer()
                    // Applies the current proxy mode to the tunnel that has just started.
                    refreshProxyMode()
                }

                Intents.ACTION_CLASH_STOPPED -> {
                    if (this@NewAccFragment::rxDialogShapeLoading.isInitialized) {
                        rxDialogShapeLoading.cancel()
                    }
                    accelerateIv.isSelected = false
                    clashRunning = false
                    if (activity != null) {
                        (activity as NewMainActivity).stopUploadTimer()
                    }
                }

                Intents.ACTION_CLASH_REQUEST_STOP -> {
                    Log.d("ACTION_CLASH_REQUEST_STOP")
                    if (!this@NewAccFragment::rxDialogShapeLoading.isInitialized) return
                    // Showing only when the dialog is hidden stops repeated stop requests from
                    // opening it twice.
                    if (rxDialogShapeLoading.isShowing) return
                    if (isAdded) {
                        rxDialogShapeLoading.setMessage(resources.getString(R.string.Disconnecting))
                    }
                    rxDialogShapeLoading.show()
                }

                Intents.ACTION_Glo_Mode -> {
                    val mode = intent!!.getBooleanExtra("mode", false)
                    Log.d("ACTION_Glo_Mode mode==>$mode")
                    // Only the flag changes here. The screen and the tunnel follow on the next
                    // refreshProxyMode.
                    isGlo = mode
                }
            }
        }
    }

    private suspend fun resume() {
        accelerateIv.isSelected = clashRunning
    }

    /**
     * Order matters: the screen state and the view model are updated before the service is
     * started. With no context attached, no service is started.
     */
    private suspend fun startVpn() {
        //            先调反馈再开
        stateChanged(Clash_Starting, false)
        withContext(Dispatchers.IO) {
            accelerateViewModel.vpnStateChanged(true)
        }
        context?.startClashService()
    }

    /**
     * Mirrors startVpn: the screen and the view model are updated before the service is stopped.
     */
    private suspend fun stopVpn() {
        //            先调反馈再关
        stateChanged(Clash_Stop, false)
        withContext(Dispatchers.IO) {
            accelerateViewModel.vpnStateChanged(false)
        }
        stopClash()
    }

    fun stopClash() {
        context?.stopClashService()
    }

    companion object {
        /**
         * Request codes for the pickers that onActivityResult separates.
         */
        const val REQUEST_CONNECT = 1
        const val CHECK_NODE_REQUEST_CODE = 2
        const val CHECK_NODE_RESULT_CODE = 3
        const val Proxy_Mode_REQUEST_CODE = 4

        /**
         * The state codes that stateChanged accepts.
         */
        const val Clash_Started = 11
        const val Clash_Starting = 22
        const val Clash_Stop = 33
        var currNodeJsonA: String? = null

        /**
         * Companion fields are shared by every instance in the process and are not saved.
         */
        var isGlo = false

        /**
         * The account counts as valid only when vpn_valid_period is positive and not earlier than
         * the current time in milliseconds. A missing key reads as 0 and so counts as expired, and
         * a value one millisecond before now also counts as expired.
         */
        fun isAccountExpired(): Boolean {
            val mmkv = MMKV.defaultMMKV()
            val validPeriodL = mmkv.decodeLong("vpn_valid_period")
            if (validPeriodL > 0L) {
                val nowTime = System.currentTimeMillis()
                Log.d("validPeriod==>$validPeriodL, nowTime==>$nowTime")
                if (validPeriodL >= nowTime) {
                    return false
                }
            }
            return true

        }

        /**
         * Set only by ClashStateReceiver broadcasts. It decides between starting and stopping, and
         * whether a picker result starts the tunnel.
         */
        var clashRunning = false
    }
}
