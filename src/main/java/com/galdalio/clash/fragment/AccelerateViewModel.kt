package com.galdalio.clash.fragment

import com.galdalio.clash.listener.AsyncCallBackListener
import com.galdalio.clash.vm.MainAtyVM
import com.pelvarel.vpn.common.log.Log
import com.tencent.mmkv.MMKV

/**
 * The accelerate page's requests: those of the main screen ([MainAtyVM]: the connection reports
 * and the subscription's node list), under the names [NewAccFragment] calls them by.
 */
class AccelerateViewModel : MainAtyVM() {

    /** Keeps the switch the user made (MMKV "vpn_switch_on"), before the service is started or stopped. */
    fun vpnStateChanged(on: Boolean) {
        Log.d("vpnStateChanged on==>$on")
        MMKV.defaultMMKV().encode("vpn_switch_on", on)
    }

    fun get_Node_Other(url: String, listener: AsyncCallBackListener) = getNodeOther(url, listener)
}
