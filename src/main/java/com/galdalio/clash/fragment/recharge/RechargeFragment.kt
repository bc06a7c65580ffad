/*
 * Drives the recharge page from the view model's request states. init builds the views and wires
 * the buttons to numbered RechargeClickListener actions. onViewCreated binds the view model and
 * runs the first loads. httpSuccess then moves an order forward by request type: a plan order
 * (PAY) opens the pay-method dialog, and a pick there either asks for a card client secret and
 * starts the checkout coroutine, or places an order payment whose web pay page returns through
 * onActivityResult. orderNo, clientSecret, grade and amountText are public state that the
 * listeners built with this can reach.
 */
package com.galdalio.clash.fragment.recharge

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.TaggedCallbackAdapter
import app.pay.coroutine.DomainChoiceDialogTask
import app.pay.coroutine.RechargeClickListener
import app.pay.coroutine.RechargeItemHandler
import app.pay.coroutine.RechargeToastRunnable
import app.pay.coroutine.StripeProvider
import app.pay.coroutine.startCheckoutCoroutine
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.galdalio.clash.R
import com.galdalio.clash.entity.PayUploadParamData
import com.galdalio.clash.entity.RechargeModelEntity
import com.galdalio.clash.fragment.BaseFragment
import com.galdalio.clash.fragment.recharge.adapter.RechargeListAdapter
import com.galdalio.clash.fragment.recharge.adapter.RechargeModelAdapter
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.Grade
import com.galdalio.clash.net.http.entity.PayData
import com.galdalio.clash.net.http.entity.PayRsp
import com.galdalio.clash.net.http.entity.PayStatusRsp
import com.galdalio.clash.net.http.entity.PointCardSurplusRsp
import com.galdalio.clash.net.http.entity.RechargeInfoRsp
import com.galdalio.clash.util.PayUtils
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.DialogDoMainChoose
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import com.galdalio.clash.webview.BZYWebViewOtherBiLai
import com.stripe.android.Stripe
import kotlinx.coroutines.launch

/**
 * The recharge page: the plans, the point-card balance (which can pay alone or in part), an order
 * for the picked plan with its pay methods, the pay page or the card payment, and the payment
 * state of the order asked of the server.
 */
class RechargeFragment : BaseFragment() {
    /**
     * Set in onViewCreated, not in init; the request-state handlers only run after observe, which
     * follows that assignment.
     */
    lateinit var viewModel: RechargeViewModel
    lateinit var tvPay: TextView
    lateinit var pointCardSurplusSwitch: SwitchCompat
    private lateinit var swipeLayout: SwipeRefreshLayout
    private lateinit var tvSurplus: TextView
    private lateinit var tvPayStatus: View
    /**
     * One adapter for the fragment's lifetime; init attaches it to each newly built list, and a
     * GET_RECHARGE_INFO answer replaces its items.
     */
    private val rechargeListAdapter = RechargeListAdapter()
    var grade: Grade? = null

    /** The point-card balance, as the server last reported it. */
    var amountText: String = "0"

    /** The order being paid. */
    var orderNo: String = ""
    var clientSecret: String = ""
    var dialogDoMainChoose: DialogDoMainChoose? = null
    private var loading: RxDialogShapeLoading? = null
    /**
     * Built on first use by StripeProvider with this fragment.
     */
    val stripe: Stripe by lazy(StripeProvider(this))

    /**
     * Called from BaseFragment.onCreateView, so every lateinit view set here is ready before
     * onViewCreated and before any request state arrives.
     */
    override fun init(titleBarRl: RelativeLayout, backIv: ImageView, moreTv: TextView, titleTv: TextView, container: FrameLayout) {
        titleTv.text = getString(R.string.recharge)
        // Each click action is a RechargeClickListener told apart by its number, and the same
        // numbers are reused below to run an action without a tap.
        backIv.setOnClickListener(RechargeClickListener(this, 1))
        val view = View.inflate(activity, R.layout.fragment_recharge, null)
        swipeLayout = view.findViewById(R.id.swipeLayout)
        tvPay = view.findViewById(R.id.tvPay)
        tvSurplus = view.findViewById(R.id.tvSurplus)
        tvPayStatus = view.findViewById(R.id.llPayStatus)
        pointCardSurplusSwitch = view.findViewById(R.id.pointCardSurplusSwitch)
        val rvRechargeList: RecyclerView = view.findViewById(R.id.rvRechargeList)
        rvRechargeList.layoutManager = LinearLayoutManager(activity)
        rvRechargeList.adapter = rechargeListAdapter
        rechargeListAdapter.setOnItemClickListener(RechargeItemHandler(0, this, rechargeListAdapter))
        swipeLayout.setOnRefreshListener(TaggedCallbackAdapter(this, 0))
        view.findViewById<View>(R.id.tvRechargeRecord).setOnClickListener(RechargeClickListener(this, 0))
        view.findViewById<View>(R.id.ivRefreshSurplus).setOnClickListener(RechargeClickListener(this, 2))
        pointCardSurplusSwitch.setOnClickListener(RechargeClickListener(this, 3))
        view.findViewById<View>(R.id.tvCodePayStatus).setOnClickListener(RechargeClickListener(this, 4))
        view.findViewById<View>(R.id.tvWebPayStatus).setOnClickListener(RechargeClickListener(this, 5))
        tvPay.setOnClickListener(RechargeClickListener(this, 6))
        container.addView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the fragment, so it outlives a rebuilt view, while observing
        // with viewLifecycleOwner stops state delivery at onDestroyView.
        viewModel = ViewModelProvider(this).get(RechargeViewModel::class.java)
        observe(viewLifecycleOwner, viewModel)
        // Runs, once on first display, the same action as a pull on swipeLayout and then the same
        // action as a tap on ivRefreshSurplus.
        TaggedCallbackAdapter(this, 0).onRefresh()
        RechargeClickListener(this, 2).onClick(view)
    }

    fun showProgress(message: String) {
        // The dialog is created on the first call and reused, so a later call only changes the
        // text of a dialog already on screen.
        val dialog = loading ?: RxDialogShapeLoading(requireActivity()).also { loading = it }
        dialog.setLoadingText(message)
        if (!dialog.isShowing) dialog.show()
    }

    fun hideLoading() {
        loading?.let { if (it.isShowing) it.cancel() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the pay page, paid or not: ask the server for the order's state.
        if (requestCode == WEB_PAY_REQUEST && view != null) {
            // The view check is there because requireView throws once the view is gone; number 5
            // is the same action as a tap on tvWebPayStatus.
            RechargeClickListener(this, 5).onClick(requireView())
        }
    }

    override fun onDestroyView() {
        // Both dialogs sit in the activity's window, so they are closed here rather than left on
        // screen after the page's view is gone.
        hideLoading()
        dialogDoMainChoose?.dismiss()
        super.onDestroyView()
    }

    override fun httpLoading(httpStatus: HttpStatus.Loading) {
        // Other request types show nothing at Loading; the card path shows its own progress before
        // it asks for the secret.
        when (httpStatus.reqType) {
            HttpReqType.GET_RECHARGE_INFO -> swipeLayout.isRefreshing = true
            HttpReqType.PAY, HttpReqType.PointCardPay -> showProgress(getString(R.string.GeneratingOrder))
            else -> {}
        }
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        // Any failure closes the progress dialog and shows the generic error toast; only a failed
        // plan list also stops the refresh indicator.
        hideLoading()
        if (httpStatus.reqType == HttpReqType.GET_RECHARGE_INFO) {
            swipeLayout.isRefreshing = false
            // The plans could not be fetched: offer the host choice.
            DomainChoiceDialogTask(isAdded, this).update()
        }
        RxToast.error(getString(R.string.DataError))
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.GET_RECHARGE_INFO -> {
                swipeLayout.isRefreshing = false
                val rsp = httpStatus.rsp as RechargeInfoRsp
                // The success code's type depends on the answer: the plan list and order answers
                // compare the string "1000", the balance answer the Int 1000.
                if (rsp.code == "1000") {
                    rechargeListAdapter.setSelectorPosition(-1)
                    // A null data list shows an empty list rather than a failure.
                    rechargeListAdapter.setNewInstance(rsp.data.orEmpty().toMutableList())
                } else {
                    showError(rsp.code, rsp.message, R.string.FailedRechargeList)
                }
            }
            HttpReqType.PointCardSurplus -> {
                val rsp = httpStatus.rsp as PointCardSurplusRsp
                // Any other code leaves amountText and the shown balance as they were.
                if (rsp.code == 1000) {
                    amountText = rsp.data?.surplus ?: "0"
                    tvSurplus.text = getString(R.string.PointCardSurplus, amountText)
                }
            }
            HttpReqType.PAY -> {
                hideLoading()
                val rsp = httpStatus.rsp as PayRsp
                if (rsp.code == "1000" && rsp.data != null) {
                    // A missing outTradeNo leaves orderNo empty, and the flow still goes on to the
                    // pay methods.
                    orderNo = rsp.data.outTradeNo ?: ""
                    tvPayStatus.visibility = View.VISIBLE
                    showPayMethods(rsp.data)
                } else {
                    showError(rsp.code, rsp.message, R.string.OrderGenerationFailed)
                }
            }
            HttpReqType.PointCardPay -> {
                hideLoading()
                val rsp = httpStatus.rsp as PayRsp
                if (rsp.code == "1000" && rsp.data != null) {
                    orderNo = rsp.data.outTradeNo ?: ""
                    tvPayStatus.visibility = View.VISIBLE
                    // No pay method is picked on this path; the order's state is asked at once, as
                    // a tap on tvCodePayStatus would ask it.
                    RechargeClickListener(this, 4).onClick(tvPayStatus)
                } else {
                    showError(rsp.code, rsp.message, R.string.OrderGenerationFailed)
                }
            }
            HttpReqType.unionPay -> {
                val rsp = httpStatus.rsp as PayRsp
                if (rsp.code == "1000" && rsp.data?.payUrl != null) {
                    val intent = Intent(requireActivity(), BZYWebViewOtherBiLai::class.java)
                    // Started for a result with WEB_PAY_REQUEST, so leaving the web page, paid or
                    // not, leads onActivityResult to ask for the order's state.
                    startActivityForResult(intent.putExtra("url", rsp.data.payUrl), WEB_PAY_REQUEST)
                } else {
                    showError(rsp.code, rsp.message, R.string.OrderGenerationFailed)
                }
            }
            HttpReqType.StripeType -> {
                val rsp = httpStatus.rsp as PayUploadParamData
                if (rsp.data?.clientSecret != null) {
                    clientSecret = rsp.data.clientSecret
                    showProgress(getString(R.string.PaymentIn))
                    // lifecycleScope belongs to the fragment, not to its view, so the checkout
                    // keeps running through a rebuilt view and stops when the fragment is
                    // destroyed.
                    lifecycleScope.launch { startCheckoutCoroutine() }
                } else {
                    hideLoading()
                    // Without a secret, the page shows the same runnable, number 2, that the state
                    // check below uses for an unpaid result.
                    RechargeToastRunnable(this, 2).run()
                }
            }
            HttpReqType.CodePayStatus, HttpReqType.WebPayStatus -> {
                hideLoading()
                val rsp = httpStatus.rsp as PayStatusRsp
                // Example: code "1000" with payStatus 1 gives 0; code "1000" with payStatus 0, or
                // any other code, gives 2.
                RechargeToastRunnable(this, if (rsp.code == "1000" && rsp.data?.payStatus == 1) 0 else 2).run()
            }
            else -> {}
        }
    }

    private fun showError(code: Any?, message: String?, fallback: Int) {
        // Example: code 2001 with a blank message shows the fallback text followed by 2001 in
        // brackets; with message "expired" it shows 2001:expired.
        RxToast.error(if (message.isNullOrBlank()) getString(fallback) + "（$code）" else "$code:$message")
    }

    /** The order's pay methods, grouped by payModel; a card method pays through the card secret. */
    private fun showPayMethods(paySelect: PayData) {
        // Entries without payModel, payChannel or payType are dropped, and payParam defaults to ""
        // and payOrder to 0. sortedBy is stable and groupBy keeps keys in first-seen order, so
        // payModels 3, 1, 3 give group 1 first, then group 3 with its two entries in their
        // original order.
        val methods = paySelect.payType.orEmpty()
            .filter { it.payModel != null && it.payChannel != null && it.payType != null }
            .map { RechargeModelEntity(it.payModel!!, it.payChannel!!, it.payParam ?: "", it.payType!!, it.payOrder ?: 0) }
            .sortedBy { it.payModel }
            .groupBy { it.payModel }
        val activity = requireActivity()
        val dialog = MaterialDialog(activity)
        dialog.customView(R.layout.backup_payment_dialog, noVerticalPadding = true)
        val rvPay: RecyclerView = dialog.getCustomView().findViewById(R.id.rvPay)
        val adapter = RechargeModelAdapter()
        rvPay.layoutManager = LinearLayoutManager(activity)
        adapter.setPayMethodGroups(methods, activity)
        rvPay.adapter = adapter
        adapter.setListener(object : RechargeModelAdapter.RechargeModelClickListener {
            override fun onItemClick(rcEntity: RechargeModelEntity?) {
                // payModel 7 with payType 1 asks for a card client secret for the picked plan
                // instead of placing an order payment. If the PayUtils check fails, the dialog
                // stays open so that another method can be picked.
                if (rcEntity?.payModel == 7 && rcEntity.payType == 1) {
                    if (!PayUtils.isAlipayInstalled(activity)) {
                        RxToast.error(getString(R.string.AlipayNotInstalled))
                        return
                    }
                    dialog.dismiss()
                    showProgress(getString(R.string.PaymentIn))
                    // The answer comes back as StripeType in httpSuccess; with no grade picked, id
                    // 0 is sent.
                    viewModel.getPayClientSecret(grade?.id ?: 0)
                } else {
                    dialog.dismiss()
                    // A null pick sends payModel 0, payType 0 and an empty payParam.
                    viewModel.orderPayment(paySelect, rcEntity?.payModel ?: 0, rcEntity?.payType ?: 0, rcEntity?.payParam ?: "")
                }
            }
        })
        dialog.getCustomView().findViewById<View>(R.id.ivBack).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    companion object {
        /**
         * The request code that onActivityResult matches; only the web pay page started from a
         * unionPay answer uses it.
         */
        const val WEB_PAY_REQUEST = 996
    }
}
