package com.galdalio.clash.utils

import com.pelvarel.vpn.core.model.Proxy
import com.pelvarel.vpn.core.model.ProxySort
import com.pelvarel.vpn.service.ClashManager
import com.pelvarel.vpn.service.ServiceContext

object AutoSelectNode {
    /**
     * Health-checks the first selectable group and selects its fastest reachable node. Answers the
     * node's name, or null when nothing runs or no node answered.
     */
    suspend fun selectFastestNowServer(): String? {
        if (!ServiceContext.isAttached) return null
        val manager = ClashManager(ServiceContext.application)
        val group = manager.queryProxyGroupNames(true).firstOrNull() ?: return null
        manager.healthCheck(group)
        val fastest = manager.queryProxyGroup(group, ProxySort.Delay).proxies.firstOrNull {
            !it.type.group && it.type != Proxy.Type.Direct && it.type != Proxy.Type.Reject &&
                it.delay > 0 && it.delay < Proxy.DELAY_FAILED
        } ?: return null
        return if (manager.patchSelector(group, fastest.name)) fastest.name else null
    }
}
