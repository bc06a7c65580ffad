/*
 * Receives fetch status updates and only logs each update's progress under the activity's tag,
 * changing no state.
 */
package app.ui.handler

import android.util.Log
import com.pelvarel.vpn.core.model.FetchStatus
import com.pelvarel.vpn.service.remote.IFetchObserver
import com.galdalio.clash.act.MainActivity

class FetchStatusObserver(private val activity: MainActivity) : IFetchObserver {

    override fun updateStatus(status: FetchStatus) {
        Log.d(activity.tag, "createByUrl: ${status.progress}")
    }
}
