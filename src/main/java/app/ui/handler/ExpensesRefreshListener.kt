/*
 * Pages the expenses record list. A pull-to-refresh rewinds the shared pageInfo and reloads, while
 * load-more requests again with that same pageInfo object.
 */
package app.ui.handler

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.galdalio.clash.act.ExpensesRecordActivity

/**
 * 账单记录下拉刷新和加载更多监听
 */
class ExpensesRefreshListener(
    private val activity: ExpensesRecordActivity
) : SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    override fun onRefresh() {
        // Load-more is turned off before the reset and reload, and this listener never turns it
        // back on.
        activity.expensesRecordAdapter.loadMoreModule.isEnableLoadMore = false
        activity.pageInfo.reset()
        activity.expensesRecordVM.getExpensesRecord(activity.pageInfo)
    }

    override fun onLoadMore() {
        activity.expensesRecordVM.getExpensesRecord(activity.pageInfo)
    }
}
