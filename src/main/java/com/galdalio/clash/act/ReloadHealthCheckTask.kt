/*
 * Health-checks the first proxy group the Clash manager reports, waits one second, and reads that
 * group back sorted by the screen's proxySort. It then copies the fresh delays onto the matching
 * entries of ChangeNodeTzActivity.nodeList. The reload lock is held only around the binder calls.
 */
package com.galdalio.clash.act

import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.model.ProxyGroup
import com.galdalio.clash.entity.ClashNodebBean

import kotlinx.coroutines.delay

import runner.MyUIRunWithState

class ReloadHealthCheckTask(private val activity: ChangeNodeTzActivity) {
    suspend fun run() {

        // The lock is acquired before the try, so the finally releases only a lock that is held,
        // even if a binder call throws.
        activity.reloadLock.acquire()
        var proxyGroup: ProxyGroup? = null
        try {

            val clashBinder = UIMainActivity.clashBinder
            val names = clashBinder?.queryProxyGroupNames(false)

            // With no manager or no group names, proxyGroup stays null and the node list is left
            // alone.
            if (clashBinder == null || names == null || names.isEmpty()) {
                proxyGroup =null
            } else {
                clashBinder.healthCheck(names[0])
                delay(1000)
                proxyGroup = clashBinder.queryProxyGroup(names[0], activity.uiStore.proxySort)

            }
        } finally {
            activity.reloadLock.release()
        }

        activity.isReloading = false

        // This is posted before any matching, so state 2 reaches the UI even when no group was
        // found.
        activity.runOnUiThread(MyUIRunWithState(activity, 2))
        var nodes: MutableList<ClashNodebBean> = mutableListOf()
        proxyGroup?.proxies?.let {
            for (nodeItem in it) {
                Log.d("node==>${nodeItem}")
                ChangeNodeTzActivity.nodeList?.let {
                    if (it.isNotEmpty()) {
                        // Each proxy is matched by name to the first node with that name, so the
                        // result follows the group's order. The 自动选择 entry keeps its old delay but
                        // is still added.
                        for (node: ClashNodebBean in ChangeNodeTzActivity.nodeList!!) {
                            if (node.name == nodeItem.name) {
                                if (nodeItem.name != "自动选择") {
                                    node.delay = nodeItem.delay
                                }
                                Log.d("nodeItem==>${node}")
                                nodes.add(node)
                                break
                            }
                        }

                    }

                }
            }
        }
        // An empty result, such as no group or no name matches, keeps the list already shown.
        if (nodes.isNotEmpty()) {
            activity.setNewData(nodes)
        }
    }
}
