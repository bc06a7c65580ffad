/*
 * Shows a paged list of activities and opens a dialog for the entry tapped. Results come back
 * through httpSuccess and httpFailure, which handle only GET_ACTIVITY replies. [pageInfo] is
 * shared between the loads and these handlers. One ActivityListListener serves both the swipe
 * refresh and the adapter's load-more, so both gestures run the same load code. Each reply either
 * replaces the list (first page) or appends to it, and then moves [pageInfo] on.
 */
package com.galdalio.clash.act

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.handler.ActivityListListener
import app.ui.handler.MultiClickListener
import app.ui.handler.RedirectLinkClickListener
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.entity.PageInfo
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.ActivityRsp
import com.galdalio.clash.net.http.entity.Activity_
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.adapter.GetActivityAdapter
import com.galdalio.clash.vm.ActivityAtyVM

/**
 * The activities list: pulled to refresh, paged by load-more; an entry opens a dialog whose button
 * follows the activity's link.
 */
class ActivityActivity : BaseActivity(), GetActivityAdapter.OnMyItemChildClickListener {

    lateinit var activityAtyVM: ActivityAtyVM
    lateinit var getActivityAdapter: GetActivityAdapter
    val pageInfo = PageInfo()
    private lateinit var swipeLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activity)
        supportActionBar?.hide()

        findViewById<View>(R.id.aiBack).setOnClickListener(MultiClickListener(this, 0))
        swipeLayout = findViewById(R.id.swipeLayout)
        getActivityAdapter = GetActivityAdapter()
        getActivityAdapter.itemChildClickListener = this
        findViewById<RecyclerView>(R.id.rv_activity).apply {
            layoutManager = LinearLayoutManager(this@ActivityActivity)
            adapter = getActivityAdapter
        }

        // The view model is observed before the first load starts, so the reply to that load
        // reaches httpSuccess or httpFailure.
        activityAtyVM = ViewModelProvider(this)[ActivityAtyVM::class.java]
        observe(this, activityAtyVM)
        val listListener = ActivityListListener(this)
        swipeLayout.setOnRefreshListener(listListener)
        getActivityAdapter.loadMoreModule.setOnLoadMoreListener(listListener)
        // The spinner is switched on by hand, because calling onRefresh directly does not show it
        // the way a pull gesture would.
        swipeLayout.isRefreshing = true
        listListener.onRefresh()
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        // Replies to other request types sharing this screen's observer are ignored.
        if (httpStatus.reqType != HttpReqType.GET_ACTIVITY) return
        swipeLayout.isRefreshing = false
        val loadMore = getActivityAdapter.loadMoreModule
        // Load-more is re-enabled on every reply, including failures, so the user can scroll to
        // retry.
        loadMore.isEnableLoadMore = true
        val rsp = httpStatus.rsp as ActivityRsp
        // Any code other than 1000 counts as failure: the server message is appended to the toast
        // and load-more shows its fail state.
        if (rsp.code != 1000) {
            RxToast.warning(getString(R.string.activities_failed) + rsp.message.orEmpty())
            loadMore.loadMoreFail()
            return
        }
        val list = rsp.data.orEmpty()
        // isFirstPage is read before nextPage below moves the page on. That is why only the first
        // reply replaces the list and later ones append.
        if (pageInfo.isFirstPage) getActivityAdapter.setList(list) else getActivityAdapter.addData(list)
        // A short page ends paging. For example, with a page size of 10, a reply of 7 entries
        // calls loadMoreEnd, while 10 entries call loadMoreComplete and allow another load.
        if (list.size < pageInfo.pageSize) loadMore.loadMoreEnd() else loadMore.loadMoreComplete()
        pageInfo.nextPage()
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        if (httpStatus.reqType != HttpReqType.GET_ACTIVITY) return
        swipeLayout.isRefreshing = false
        getActivityAdapter.loadMoreModule.isEnableLoadMore = true
        getActivityAdapter.loadMoreModule.loadMoreFail()
        RxToast.warning(getString(R.string.activities_failed) + httpStatus.msg.orEmpty())
    }

    override fun onMyItemChildClickListener(activity: Activity_) {
        val dialog = MaterialDialog(this).show {
            title(text = activity.title)
            message(text = activity.content)
            positiveButton(R.string.go_to)
            negativeButton(R.string.cancel)
        }
        // This replaces the click handler the dialog set on its positive button. The listener also
        // receives the dialog and the tapped entry.
        dialog.getActionButton(WhichButton.POSITIVE)
            .setOnClickListener(RedirectLinkClickListener(this, activity, dialog))
    }
}
