package app.ui.runnable

import com.galdalio.clash.act.InstallApplicationActivity

/** Refreshes the app list screen on the UI thread. Kind 4: the list has been loaded. */
class UiRefreshRunnable(private val activity: InstallApplicationActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 4) {
            activity.iAAdapter.notifyDataSetChanged()
            activity.hideLoading()
        }
    }
}
