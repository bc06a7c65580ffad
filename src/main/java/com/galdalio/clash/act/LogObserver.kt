package com.galdalio.clash.act

import android.app.Activity
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.model.LogMessage
import com.pelvarel.vpn.service.remote.ILogObserver

/** Writes the core's log lines to the app log, tagged with the screen that registered it. */
class LogObserver(private val activity: Activity) : ILogObserver {
    override fun newItem(log: LogMessage) {
        Log.d("[${activity.localClassName}] ${log.level}: ${log.message}")
    }
}
