/*
 * Routes a click to one coroutine chosen by the constructor id, so one listener class can serve
 * several buttons.
 */
package app.ui.handler

import android.util.Log
import android.view.View
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.act.activityCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainClickListener(
    private val activity: MainActivity,
    private val id: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Any id other than 0 to 5, including negatives, falls through to the proxy group query.
        when (id) {
            // Only id 2 skips Dispatchers.IO and runs on the activity scope's own context.
            0 -> activity.launch(Dispatchers.IO) { createByUrlTask(activity) }
            1 -> {
                Log.d(activity.tag, "queryProxy 333: ")
                // ProviderLogCoroutine is constructed first and then invoked as a function.
                activity.launch(Dispatchers.IO) { ProviderLogCoroutine(activity)() }
            }
            2 -> activity.launch { activityCoroutine(activity) }
            3 -> activity.launch(Dispatchers.IO) { queryProfilesCoroutine(activity) }
            4 -> activity.launch(Dispatchers.IO) { setRuleMode(activity) }
            5 -> activity.launch(Dispatchers.IO) { setGlobalMode(activity) }
            else -> activity.launch(Dispatchers.IO) { ProxyGroupQueryCoroutine(activity)() }
        }
    }
}
