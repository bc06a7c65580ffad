package observer

import com.google.gson.Gson
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.model.FetchStatus
import com.pelvarel.vpn.service.remote.IFetchObserver

/** Logs each status of a profile commit; [kind] names the caller in the log. */
class CommitObserver(private val kind: Int) : IFetchObserver {
    override fun updateStatus(status: FetchStatus) {
        Log.d("commit($kind) ${status.action}: ${Gson().toJson(status.args)}, pro==>${status.progress}/${status.max}")
    }
}
