package runner

import com.galdalio.clash.act.ChangeNodeTzActivity

/**
 * Shows a state of the node screen's reload on the UI thread. State 2: the reload (health check)
 * is over, so the speed test can run again and the refresh spinner stops.
 */
class MyUIRunWithState(private val activity: ChangeNodeTzActivity, private val state: Int) : Runnable {
    override fun run() {
        if (state == 2) {
            activity.speedTesting = false
            activity.updateMoreBar("线路测速")
            activity.swipeLayout.isRefreshing = false
        }
    }
}
