/*
 * Shows the signed-in user's membership status and the list of paid plans, and drives checkout for
 * the plan the user picks. initView binds the views, reads the stored user name, token, id and
 * expiry from MMKV, and requests the plan list. The view model then reports each request back
 * through httpLoading, httpSuccess and httpFailure, which branch on the request type. Tapping a
 * plan records selectedGrade and selectedGradeId. A PAY response opens a payment-method dialog,
 * and the method chosen there triggers further requests whose replies open a browser page or start
 * a checkout coroutine. onRestart asks for a login check so that a finished payment can refresh
 * the expiry line.
 */
package com.galdalio.clash.act

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.home.cleanProfiles
import app.adapter.TaggedCallbackAdapter
import app.ui.handler.AlipayCheckoutCoroutine
import app.ui.handler.ClickHandler
import app.ui.handler.StripeFactoryLambda
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.pelvarel.vpn.common.log.Log
import com.orhanobut.logger.Logger
import com.stripe.android.Stripe
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.entity.CheckLoginRsp
import com.galdalio.clash.entity.PayUploadParamData
import com.galdalio.clash.entity.RechargeModelEntity
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.fragment.recharge.RechargeViewModel
import com.galdalio.clash.fragment.recharge.adapter.RechargeModelAdapter
import com.galdalio.clash.fragment.recharge.adapter.VIPRechargeAdapter
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.Grade
import com.galdalio.clash.net.http.entity.PayRsp
import com.galdalio.clash.net.http.entity.RechargeInfoRsp
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.util.PayUtils
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.DialogDoMainChoose
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import com.galdalio.clash.vm.MainAtyVM
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MemberRechargeActivity: BaseActivity() {
    private lateinit var aiBack : AppCompatImageView
    private lateinit var  userIdentity: TextView
    private lateinit var  userIdentityNumber: TextView
    private lateinit var  expirationTime: TextView
   private lateinit var  userIdentityNumberCopy: TextView
    lateinit var  viewModel: RechargeViewModel
    private lateinit var  swipeLayout: SwipeRefreshLayout
   private lateinit var  rvRechargeList: RecyclerView
    /**
     * Public so code outside this class can reach the pay button; its label is rewritten with the
     * price each time a plan is tapped.
     */
    lateinit var  tvPay: TextView
    private lateinit var  tvRechargeRecord: TextView
    /**
     * Stays null until a plan in the grid is tapped, and is replaced on every later tap.
     */
    var selectedGrade: Grade? = null
    /**
     * Created on the first PAY loading status and reused afterwards, so at most one loading dialog
     * of this kind exists per activity.
     */
    private var rxDialogShapeLoading: RxDialogShapeLoading? = null
    //当前选择的会员套餐ID
    private var selectedGradeId = 0
    private lateinit var mainAtyVM: MainAtyVM


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.member_recharge_layout)
        initView()
    }

    /**
     * Views must be bound before the MMKV-driven labels are filled, and observe must run before
     * the first plan request is sent.
     */
    private fun initView() {
        aiBack = findViewById(R.id.aiBack)
        userIdentity = findViewById(R.id.userIdentity)
        userIdentityNumber = findViewById(R.id.userIdentityNumber)
        expirationTime = findViewById(R.id.expirationTime)
        userIdentityNumberCopy = findViewById(R.id.userIdentityNumberCopy)
        swipeLayout = findViewById(R.id.swipeLayout)
        rvRechargeList = findViewById(R.id.rvRechargeList)
        tvPay = findViewById(R.id.tvPay)
        tvRechargeRecord = findViewById(R.id.tvRechargeRecord)
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        // Pull-to-refresh is routed to a TaggedCallbackAdapter with tag 4; the spinner is switched
        // on and off by the GET_RECHARGE_INFO loading, success and failure branches.
        swipeLayout.setOnRefreshListener(TaggedCallbackAdapter(this, 4))
        // The toolbar arrow returns RESULT_OK, while the system back key in onBackPressed returns
        // 1000, so a caller can tell the two exits apart.
        aiBack.setOnClickListener{

            setResult(RESULT_OK, Intent())
            finish()
        }
        // Copies the currently shown user name, not a fresh value from storage, and then echoes it
        // in a toast.
        userIdentityNumberCopy.setOnClickListener{
            // 获取剪切板管理
            val cmb = this.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 设置内容到剪切板
            cmb.setPrimaryClip(ClipData.newPlainText("userId:", userIdentityNumber.text.toString()))
            RxToast.info("${getString(R.string.Copied)}${userIdentityNumber.text}")
        }
        userIdentityNumber.setOnClickListener(ClickHandler(this, 1))
        tvRechargeRecord.setOnClickListener(ClickHandler(this, 3))
        //充值
        tvPay.setOnClickListener(ClickHandler(this, 4))
        mainAtyVM = ViewModelProvider(this).get(MainAtyVM::class.java)
        // Stored expiry is in epoch milliseconds; a missing key decodes as 0, which setExpireDate
        // treats as expired.
        setExpireDate(MMKV.defaultMMKV().decodeLong("vpn_valid_period"))
        // Only the label text depends on isVip(); the plan list is requested the same way for both
        // kinds of user.
        if (UIMainActivity.isVip()) {
            userIdentity.text =  resources.getString(R.string.VIPMember)
        } else {
            userIdentity.text =  resources.getString(R.string.TemporaryUser)
        }
        userIdentityNumber.text =MMKV.defaultMMKV().decodeString("remember_username")
        viewModel = ViewModelProvider(this).get(RechargeViewModel::class.java)
        observe(this, viewModel)

        //获取充值续费信息
        val userName: String = MMKV.defaultMMKV().decodeString("remember_username","")!!
        val phToken: String = MMKV.defaultMMKV().decodeString("ph_token", "")!!
        // Unlike the other two keys, "user_id" is read with no default and unwrapped with !!, so
        // it must already be stored before this screen opens.
        val userId: String = MMKV.defaultMMKV().decodeString("user_id")!!
        viewModel.getPhRechargeInfo(userName,phToken,userId)
    }

    /**
     * Runs when the user comes back, for example from a browser payment page; the reply arrives in
     * the CHECK_LOGIN branch of httpSuccess, which updates the expiry text.
     */
    override fun onRestart() {
        super.onRestart()
        android.util.Log.e(
            "MemberRechargeActivity",
            " onRestart 重新可见之后刷新有效期",
        )
        viewModel.checkLogin()
    }

    /**
     * Whether the account counts as expired is decided from the stored "vpn_valid_period", not
     * from the argument. The argument is used only to format the displayed date once the stored
     * value says the account is still active.
     */
    @SuppressLint("SimpleDateFormat")
    fun setExpireDate(validPeriod: Long) {
        val storedPeriod = MMKV.defaultMMKV().decodeLong("vpn_valid_period")
        // A stored value of 0 or less counts as expired. A positive value is compared with the
        // current time, so a stored value one millisecond in the past already shows
        // AccountExpired.
        val isExpired = if (storedPeriod > 0) {
            val current = System.currentTimeMillis()
            Log.d("validPeriod==>$storedPeriod, nowTime==>$current")
            storedPeriod < current
        } else {
            true
        }
        expirationTime.text = let {
            if (isExpired) {
                resources.getString(R.string.AccountExpired)
            } else {
                // An empty "languageInfo" means no language was chosen in the app, so the system
                // locale decides the format; otherwise the stored choice decides.
                val str = MMKV.defaultMMKV().decodeString("languageInfo", "")
                // The expression is true when str is null or empty, because a null str makes the
                // safe call yield null, and null != false.
                if (str?.isEmpty() != false) {
                    val locale: String = resources.configuration.locale.language
                    if (locale == "en") {
                        val simpleDateFormat2 =  if (Build.VERSION.SDK_INT >= 24) {
                            SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
                        } else {
                            SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
                        }
                        // DateFormat.format accepts a Long as milliseconds since the epoch,
                        // rendering month/day/year and then hours:minutes on a 24-hour clock.
                        simpleDateFormat2.format(validPeriod)
                    }  else {
                        val simpleDateFormat2 =  if (Build.VERSION.SDK_INT >= 24) {
                            // Without an explicit Locale this uses the device default; the pattern
                            // writes year, month and day with CJK unit characters, followed by a
                            // 24-hour time.
                            SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                        } else {
                            SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                        }
                        simpleDateFormat2.format(validPeriod)
                    }
                }  else{
                    // Only the exact stored value "English" selects the English pattern; any other
                    // non-empty value falls through to the CJK date pattern.
                    if (str == "English") {
                        val simpleDateFormat2 =  if (Build.VERSION.SDK_INT >= 24) {
                            SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
                        } else {
                            SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
                        }
                        simpleDateFormat2.format(validPeriod)
                    } else {
                        val simpleDateFormat2 =  if (Build.VERSION.SDK_INT >= 24) {
                            SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                        } else {
                            SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                        }
                        simpleDateFormat2.format(validPeriod)
                    }
                }
            }

        }
    }

    /**
     * The dialog is only dismissed here in onDestroy.
     */
    var dialogDoMainChoose : DialogDoMainChoose? = null

    /**
     * Holds the client secret from the most recent StripeType or StripeWeChat reply; it is public
     * and is overwritten on each reply.
     */
    var clientSecret : String = ""
    /**
     * The reference is cleared only when the dialog was still showing; a hidden dialog keeps its
     * reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(dialogDoMainChoose!=null){
            if(dialogDoMainChoose!!.isShowing){
                dialogDoMainChoose!!.dismiss()
                dialogDoMainChoose =null
            }
        }
    }



    /**
     * Each request type gets its own toast; types not listed here fail silently.
     */
    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        when (httpStatus.reqType) {
            HttpReqType.GET_RECHARGE_INFO -> {
                // When switchServer2() returns true the same plan request is sent again with the
                // stored credentials. The spinner reset and the error toast below still run in
                // either case.
                if(switchServer2()){
                    val phToken: String = MMKV.defaultMMKV().decodeString("ph_token", "")!!
                    val userName: String = MMKV.defaultMMKV().decodeString("remember_username","")!!
                    val userId: String = MMKV.defaultMMKV().decodeString("user_id")!!
                    viewModel.getPhRechargeInfo(userName,phToken,userId)
                }

                Logger.d("获取充值续费信息异常${httpStatus.msg}")
                swipeLayout.isRefreshing = false
                RxToast.error(getString(R.string.DataError))
            }
            HttpReqType.PAY -> {
                Logger.d("获取支付订单号异常${httpStatus.msg}")
                RxToast.error(getString(R.string.DataPayNumber))
            }
            HttpReqType.unionPay->{
                Logger.d("OrderGenerationFailed${httpStatus.msg}")
                RxToast.error(getString(R.string.OrderGenerationFailed))
            }
            // Closes the loading dialog opened by showLoading in the Alipay branch of the
            // payment-method click handler.
            HttpReqType.StripeType->{
                hideLoading()
                RxToast.error(getString(R.string.NoPaymentReceipt))
            }
            else -> {}
        }
    }

    /**
     * Only the plan-list and order requests show progress; other request types show nothing while
     * loading.
     */
    override fun httpLoading(httpStatus: HttpStatus.Loading) {
        when (httpStatus.reqType) {
            HttpReqType.GET_RECHARGE_INFO -> {
                Logger.d("获取充值续费信息")
                swipeLayout.isRefreshing = true
            }
            HttpReqType.PAY -> {
                Logger.d("支付获取订单号")
                val  loadingMsg = resources.getString(R.string.GeneratingOrder)
                // Non-cancelable so the user cannot back out while the order number is being
                // generated; show is skipped if a second loading status arrives while the dialog
                // is already visible.
                if (rxDialogShapeLoading == null) {
                    rxDialogShapeLoading = RxDialogShapeLoading(this)

                }
                rxDialogShapeLoading!!.setLoadingText(loadingMsg)
                rxDialogShapeLoading!!.setCancelable(false)
                if (!rxDialogShapeLoading!!.isShowing) {
                    rxDialogShapeLoading!!.show()
                }
            }
            else -> {}
        }
    }
    /**
     * Each branch casts httpStatus.rsp to the response class of its request type, so a type
     * mismatch would throw at the cast.
     */
    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.GET_RECHARGE_INFO -> {
                //充值续费请求成功
                Logger.d("获取充值续费信息请求成功")
                swipeLayout.isRefreshing = false
                val rechargeInfoRsp = httpStatus.rsp as RechargeInfoRsp
                // Response code "1088" leads to a full sign-out. Stored tokens, node choice,
                // command and profile URL are removed, a running clash is stopped, the subscribed
                // flag and heartbeat are turned off, profiles are cleaned on the IO dispatcher,
                // and the login screen replaces this task.
                if(rechargeInfoRsp.code == "1088"){
                    RxToast.info(resources.getString(R.string.LoginOut))
                    MMKV.defaultMMKV().removeValueForKey("ph_token")
                    MMKV.defaultMMKV().removeValueForKey("token")
                    MMKV.defaultMMKV().removeValueForKey("current_node")
                    MMKV.defaultMMKV().removeValueForKey("node_select_name_key")
                    MMKV.defaultMMKV().removeValueForKey("userCommand")
                    MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
                    MMKV.defaultMMKV().removeValueForKey("PROFILE_SUB_URL")
                    Log.d("cleanUserInfo clashRunning==>${HomeFragment.clashRunning}")
                    if (HomeFragment.clashRunning) {
                        val homeFragment = HomeFragment()
                        homeFragment.stopClash()
                    }
                    UIMainActivity.setSubbed(false)
                    mainAtyVM.stopHeartBeat()
                    Log.d("cleanProfile start")
                    GlobalScope.launch(Dispatchers.IO) {
                        cleanProfiles()
                    }
                        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
                        // FLAG_ACTIVITY_NEW_TASK. Together they drop every activity in the task,
                        // so back from the login screen cannot return here.
                        val intent = Intent(CommonUtils.getApp(), LoginActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        startActivity(intent)
                        finish()

                    // The early return keeps the "1000" and error branches below from running
                    // after the sign-out.
                    return
                }
                // Only code "1000" fills the grid. A null data list leaves the previous adapter in
                // place, and every successful reply builds a fresh adapter and listener.
                if (rechargeInfoRsp.code == "1000") {
                    //获取充值续费信息接口请求成功
                    val grades =rechargeInfoRsp.data
                    if (grades != null) {
                        val rechargeAdapter = VIPRechargeAdapter()
                        // The plans are laid out as a vertical grid of two columns.
                        rvRechargeList.layoutManager = GridLayoutManager(CommonUtils.getApp(), 2, LinearLayoutManager.VERTICAL, false)
                        rechargeAdapter.setGradeList(grades,this)
                        rvRechargeList.adapter = rechargeAdapter

                        rechargeAdapter.setListener(object : VIPRechargeAdapter.VIPRechargeItemClickListener {
                            @SuppressLint("SetTextI18n")
                            override fun onItemClick(grade: Grade?) {
                                selectedGrade = grade
                                // A null amount leaves both the selected id and the pay label
                                // unchanged, although selectedGrade has already been replaced.
                                var gradePrice = selectedGrade!!.amount?.toFloat()
                                if (gradePrice != null){
                                    // A plan without an id keeps the previously stored
                                    // selectedGradeId, so an earlier plan's id can still be sent
                                    // at payment time.
                                    if (selectedGrade!!.id!=null ){
                                        //  保存当前选择的会员套餐ID
                                        selectedGradeId = selectedGrade!!.id!!
                                    }
                                    // The pattern always prints two decimals and at least one
                                    // integer digit; for example, an amount of "29.9" gives 29.90
                                    // and "0.5" gives 0.50 inside the fullwidth brackets.
                                    var df = DecimalFormat("#0.00")
                                    tvPay.text = "${resources.getString(R.string.ActivateVIP)}（￥${df.format(gradePrice)}）"
                                }


                            }
                        })
                    }

                } else {
                    //获取充值续费信息接口请求失败

                    val err= if(rechargeInfoRsp.message.isNullOrBlank()){
                        // With a blank message the text reads as the FailedRechargeList string
                        // plus the code in fullwidth brackets, e.g. code "500" gives "…（500）";
                        // otherwise it reads "500:message".
                        resources.getString(R.string.FailedRechargeList) + "（${rechargeInfoRsp.code}）"
                    }else{
                        "${rechargeInfoRsp.code}:${rechargeInfoRsp.message}"
                    }

                    RxToast.error(err)
                }
            }
            // The loading dialog opened by httpLoading is closed first, whatever the response
            // code.
            HttpReqType.PAY -> {
                if (rxDialogShapeLoading != null) {
                    if (rxDialogShapeLoading!!.isShowing) {
                        rxDialogShapeLoading!!.cancel()
                    }
                }
                //获取订单号请求成功
                Logger.d("生成订单请求成功")
                val rsp = httpStatus.rsp as PayRsp
                // outTradeNo and payUrl are unwrapped only on code "1000", so a "1000" reply with
                // null data throws here.
                if (rsp.code == "1000"){
                    //获取订单号接口请求成功,并且获取到订单号
                    val outTradeNo = rsp.data?.outTradeNo!!
                    val url = rsp.data!!.payUrl.toString()
                    //获取到支付方式
                    val paySelect = rsp.data!!
                    Log.i("PayGradeIDTEST:$selectedGradeId")
                    val rechargeList = ArrayList<RechargeModelEntity>()

                    // With no payType list the reply produces only the URL log line and no dialog.
                    if (paySelect.payType !==null) {
                        //有可支持的支付方式时，取值！
                        val  dialog =   MaterialDialog(this)
                        dialog.cancelable(true)
                        dialog.cornerRadius(res = R.dimen.dp_10)
                        dialog.customView(R.layout.backup_payment_dialog, noVerticalPadding = true)
                        // The RecyclerView is looked up from the dialog after customView has
                        // attached the layout, and before show is called.
                        val rvPay: RecyclerView = dialog.findViewById(R.id.rvPay)

                        // Methods missing payModel, payChannel or payType are dropped; payParam
                        // and payOrder are unwrapped with !! for the entries that pass.
                        paySelect.payType!!.forEach {
                            if (it.payModel !== null &&
                                it.payChannel !== null &&
                                it.payType !== null
                            ) {
                                val rcEntity = RechargeModelEntity(it.payModel!!,it.payChannel!!,it.payParam!!,it.payType!!,it.payOrder!!)
                                rechargeList.add(rcEntity)
                            }
                        }

                        // sortBy is stable, so methods with the same payModel keep their server
                        // order.
                        if(rechargeList.size>1){
                            rechargeList.sortBy {
                                return@sortBy it.payModel
                            }
                        }


                        // groupBy keeps keys in first-seen order, so the sorted list yields groups
                        // in ascending payModel. For example, models 3, 1, 3 sort to 1, 3, 3 and
                        // group as {1: [a], 3: [b, c]}.
                        var groupedList  = rechargeList.groupBy { it.payModel }


                        val rechargeModelAdapter = RechargeModelAdapter()


                        rvPay.layoutManager = LinearLayoutManager(this)
                        rechargeModelAdapter.setPayMethodGroups(groupedList,this)
                        rvPay.adapter = rechargeModelAdapter
                        val activity = this
                        // The click handler picks the request by the (payModel, payType) pair of
                        // the tapped method.
                        rechargeModelAdapter.setListener(object : RechargeModelAdapter.RechargeModelClickListener {
                            override fun onItemClick(rcEntity: RechargeModelEntity?) {

                                // Model 7 with type 1 needs a chosen plan and an installed Alipay
                                // app. When Alipay is missing the dialog stays open after the
                                // error toast; otherwise it closes, a loading indicator is shown,
                                // and the client-secret request is sent for the plan id.
                                if(rcEntity?.payModel == 7 && rcEntity.payType ==1){

                                    if (selectedGradeId != 0){
                                        if(!PayUtils.isAlipayInstalled(activity)){
                                            RxToast.error(getString(R.string.AlipayNotInstalled))
                                            return
                                        }
                                        dialog.dismiss()
                                        showLoading(getString(R.string.PaymentIn),activity)
                                        Log.i("PayGradeID:$selectedGradeId")
                                        viewModel.getPayClientSecret(selectedGradeId)
                                    }else{
                                        dialog.dismiss()
                                        RxToast.info(getString(R.string.NoPaymentReceipt))
                                    }

                                }else if(rcEntity?.payModel == 7 && rcEntity.payType ==2){
                                    // Model 7 with type 2 sends the WeChat client-secret request
                                    // when a plan id is known; a plan id of 0 means no plan was
                                    // chosen, and only a toast is shown.
                                    if (selectedGradeId != 0){
                                        viewModel.getWeChatPayClientSecret(selectedGradeId)
                                        dialog.dismiss()
                                    }else{
                                        dialog.dismiss()
                                        RxToast.info(getString(R.string.NoPaymentReceipt))
                                    }

                                }else{
                                    // Every other method places a generic order with the reply's
                                    // data, defaulting a null entry to model 0, type 0 and an
                                    // empty parameter; the dialog is not dismissed in this path.
                                    val payModeId = rcEntity?.payModel ?: 0
                                    val payType = rcEntity?.payType ?: 0
                                    val payParam = rcEntity?.payParam ?: ""
                                    viewModel.orderPayment(paySelect,payModeId, payType,payParam)
                                }

                            }
                        })

                        // The back icon lives inside the custom layout, so it is found through
                        // getCustomView rather than on the dialog's own buttons.
                        dialog.getCustomView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
                            dialog.dismiss()
                        }

                        dialog.show()


                    }

                    Logger.e("支付url：$url")
                } else {

                    // Uses the same "code:message" or string-plus-code rule as the plan-list error
                    // above, but with the OrderGenerationFailed text.
                    val err= if(rsp.message.isNullOrBlank()){
                        resources.getString(R.string.OrderGenerationFailed) + "（${rsp.code}）"
                    }else{
                        "${rsp.code}:${rsp.message}"
                    }

                    RxToast.error(err)
                }
            }
            // The unionPay reply is checked for code "1000" first; any other code shows the error
            // toast and returns.
            HttpReqType.unionPay->{
                val rsp = httpStatus.rsp as PayRsp
                if (rsp.code != "1000"){

                    val err= if(rsp.message.isNullOrBlank()){
                        resources.getString(R.string.OrderGenerationFailed) + "（${rsp.code}）"
                    }else{
                        "${rsp.code}:${rsp.message}"
                    }

                    RxToast.error(err)

                    return
                }
                // The payment page is opened in whatever app handles ACTION_VIEW for that URI;
                // with null data nothing happens and no message is shown.
                if(rsp.data !=null){
                    val uri = Uri.parse(rsp.data!!.payUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }




            }
            // The client secret is assigned to the field before AlipayCheckoutCoroutine is
            // launched on GlobalScope with this activity. A reply without data instead closes the
            // loading indicator opened in the Alipay branch.
            HttpReqType.StripeType->{
                val payUploadParamData = httpStatus.rsp as PayUploadParamData
                if(payUploadParamData.data !=null){
                    clientSecret = payUploadParamData.data!!.clientSecret.toString()
                    GlobalScope.launch {
                        AlipayCheckoutCoroutine(this@MemberRechargeActivity).invoke(this)
                    }
                }else{
                    hideLoading()
                    RxToast.info(getString(R.string.NoPaymentReceipt))
                }
            }
            // For WeChat the client secret is passed as the "s" query parameter of a page on the
            // stored host, and that page is opened in a browser instead of an in-app checkout.
            HttpReqType.StripeWeChat->{
                val payUploadParamData = httpStatus.rsp as PayUploadParamData
                if(payUploadParamData.data !=null){
                    clientSecret = payUploadParamData.data!!.clientSecret.toString()
                    // "current_host" falls back to a built-in default, so the !! cannot fail on a
                    // missing key.
                    val currentProductLineUrl = MMKV.defaultMMKV().decodeString(
                        "current_host",
                        "https://host.example:18008"
                    )!!
                    var payMentUrl = "$currentProductLineUrl/78zccgy0nsgknh9n4/iiii.html?s=${payUploadParamData.data!!.clientSecret}"
                    val uri = Uri.parse(payMentUrl)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = uri
                    startActivity(intent)
                }else{
                    hideLoading()
                    RxToast.info(getString(R.string.NoPaymentReceipt))
                }
            }

            // This is the reply to checkLogin from onRestart; only a CheckLoginRsp with code 0 and
            // non-null data updates the expiry text.
            HttpReqType.CHECK_LOGIN -> {
                   Logger.d("支付成功更新有效期")
                if (httpStatus.rsp is CheckLoginRsp) {
                      val checkLoginRsp = httpStatus.rsp as CheckLoginRsp
                      // A null code or any non-zero code is only logged, so the expiry line keeps
                      // its old text.
                      if(checkLoginRsp.code == null || checkLoginRsp.code != 0){
                           val code = checkLoginRsp.code
                           val msg = checkLoginRsp.msg
                           Logger.d("微信或者支付宝支付成功更新有效期失败：$code$msg")
                      }else{
                          if(checkLoginRsp.data !=null){
                              // vpnExpireTime is unwrapped with !!, and setExpireDate decides
                              // expired versus active from the stored "vpn_valid_period", not from
                              // this value.
                              setExpireDate(checkLoginRsp.data!!.vpnExpireTime!!)

                          }
                      }
                   }
            }
            else -> {}
        }
    }

    /**
     * The Stripe client is built by StripeFactoryLambda on first access and then reused for the
     * life of the activity.
     */
    val stripe: Stripe by lazy(StripeFactoryLambda(this))

    /**
     * Sets result code 1000 rather than the RESULT_OK used by the toolbar arrow, so callers can
     * tell which way the user left.
     */
    override fun onBackPressed() {
        setResult(1000, Intent())
        finish()
        super.onBackPressed()
    }

}
