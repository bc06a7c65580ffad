/*
 * Receives each LogMessage once registered through IClashManager.setLogObserver.
 */
package com.pelvarel.vpn.service.remote

import com.pelvarel.vpn.core.model.LogMessage

interface ILogObserver {
    fun newItem(log: LogMessage)
}
