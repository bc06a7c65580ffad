package com.galdalio.clash.utils

import com.pelvarel.vpn.service.ClashManager
import com.pelvarel.vpn.service.ServiceContext

/** Node choice in the running core, for the node screens. */
class PelvarelHelper private constructor() {
    /**
     * Selects the node [name] (the node list's names may be null) in the first selectable group;
     * false when nothing runs or the node is unknown.
     */
    suspend fun selector(name: String?): Boolean {
        if (name == null || !ServiceContext.isAttached) return false
        val manager = ClashManager(ServiceContext.application)
        val group = manager.queryProxyGroupNames(true).firstOrNull() ?: return false
        return manager.patchSelector(group, name)
    }

    companion object {
        @JvmStatic
        val pelvarel: PelvarelHelper = PelvarelHelper()
    }
}
