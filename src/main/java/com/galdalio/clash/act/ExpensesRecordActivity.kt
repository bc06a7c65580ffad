/*
 * Loads the account's order records page by page into [ExpensesRecordAdapter]. One
 * ExpensesRefreshListener drives both the pull-to-refresh and load-more. httpSuccess and
 * httpFailure act only on ExpensesRecord replies, updating the list, the spinner and the load-more
 * state. [pageInfo] is read on each reply to decide whether to replace or append, then moved to
 * the next page.
 */
package com.galdalio.clash.act

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.handler.ExpensesRefreshListener
import app.ui.handler.MultiClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseNotTitleActivity
import com.galdalio.clash.entity.PageInfo
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.OrderListRsp
import com.galdalio.clash.net.http.entity.OrderRecord
import com.galdalio.clash.view.RxToast
import java.text.SimpleDateFormat
import java.util.Locale

/** The account's orders, newest first: pull to reload, scroll to the end for the next page. */
class ExpensesRecordActivity : BaseNotTitleActivity() {
    val pageInfo = PageInfo()
    lateinit var expensesRecordVM: ExpensesRecordAtyVM
    /**
     * The adapter exists from construction, so it can be attached and given its listener before
     * the view model is set up.
     */
    val expensesRecordAdapter = ExpensesRecordAdapter()
    private lateinit var swipeLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expenses_record)
        findViewById<android.view.View>(R.id.ivBack).setOnClickListener(MultiClickListener(this, 3))
        swipeLayout = findViewById(R.id.swipeLayout)
        val rv: RecyclerView = findViewById(R.id.rvExpensesRecord)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = expensesRecordAdapter
        val refreshListener = ExpensesRefreshListener(this)
        swipeLayout.setOnRefreshListener(refreshListener)
        expensesRecordAdapter.loadMoreModule.setOnLoadMoreListener(refreshListener)
        expensesRecordVM = ViewModelProvider(this).get(ExpensesRecordAtyVM::class.java)
        // Observing before the first load makes sure the reply to it reaches the handlers below.
        observe(this, expensesRecordVM)
        swipeLayout.isRefreshing = true
        // onRefresh is called directly for the first page, so the spinner is switched on by hand
        // just before.
        refreshListener.onRefresh()
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        if (httpStatus.reqType != HttpReqType.ExpensesRecord) return
        swipeLayout.isRefreshing = false
        val loadMore = expensesRecordAdapter.loadMoreModule
        // Re-enabling load-more on every reply, including failures, lets the user retry by
        // scrolling.
        loadMore.isEnableLoadMore = true
        val rsp = httpStatus.rsp as OrderListRsp
        // Any code other than 1000 is shown as a "code:message" error and puts load-more into its
        // fail state.
        if (rsp.code != 1000) {
            loadMore.loadMoreFail()
            RxToast.error("${rsp.code}:${rsp.message}")
            return
        }
        val orders = rsp.data.orEmpty()
        if (pageInfo.isFirstPage) {
            // The first page replaces the adapter's list with a new mutable copy, and later pages
            // append.
            expensesRecordAdapter.setNewInstance(orders.toMutableList())
        } else {
            expensesRecordAdapter.addData(orders)
        }
        // A page shorter than the page size ends paging. For example, with a page size of 20, a
        // reply of 20 orders allows another load and 5 orders calls loadMoreEnd.
        if (orders.size < pageInfo.pageSize) loadMore.loadMoreEnd() else loadMore.loadMoreComplete()
        pageInfo.nextPage()
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        if (httpStatus.reqType != HttpReqType.ExpensesRecord) return
        swipeLayout.isRefreshing = false
        expensesRecordAdapter.loadMoreModule.isEnableLoadMore = true
        expensesRecordAdapter.loadMoreModule.loadMoreFail()
        RxToast.error(getString(R.string.DataError))
    }

    /** One order a row: plan, amount, date and whether it was paid. */
    class ExpensesRecordAdapter : BaseQuickAdapter<OrderRecord, BaseViewHolder>(R.layout.item_expenses_record), LoadMoreModule {
        /**
         * One formatter per adapter, with the device's default locale. SimpleDateFormat is not
         * thread-safe, so it should be used only from convert on the main thread.
         */
        private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        override fun convert(holder: BaseViewHolder, item: OrderRecord) {
            holder.setText(R.id.tvOrderGrade, "${item.gradeName} ￥${item.amount}")
            holder.setText(R.id.tvOrderNo, item.outTradeNo)
            // A missing createTime leaves the time blank instead of throwing.
            holder.setText(R.id.tvOrderTime, item.createTime?.let { format.format(it) } ?: "")
            // Only a payStatus of 1 shows as paid; any other value, including null, shows as
            // unpaid.
            holder.setText(R.id.tvOrderStatus, if (item.payStatus == 1) R.string.OrderPaid else R.string.OrderUnpaid)
        }
    }
}
