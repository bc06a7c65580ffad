/*
 * Drives paging of ActivityActivity's list: load-more requests the page described by the
 * activity's shared pageInfo, while refresh resets that same object first.
 */
package app.ui.handler

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.galdalio.clash.act.ActivityActivity

/**
 * 处理活动列表加载、刷新
 */
class ActivityListListener(private val activity: ActivityActivity) : SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener {
    override fun onLoadMore() {
        activity.activityAtyVM.getActivity(activity.pageInfo)
    }

    override fun onRefresh() {
        // Load-more is switched off while the reset first page is requested.
        activity.getActivityAdapter.loadMoreModule.isEnableLoadMore = false
        val pageInfo = activity.pageInfo
        pageInfo.reset()
        activity.activityAtyVM.getActivity(pageInfo)
    }
}
