package com.pelvarel.vpn.service.remote

import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.core.model.ConfigurationOverride
import com.pelvarel.vpn.core.model.Provider
import com.pelvarel.vpn.core.model.ProxyGroup
import com.pelvarel.vpn.core.model.ProxySort
import com.pelvarel.vpn.core.model.TunnelState

interface IClashManager {
    suspend fun queryTunnelState(): TunnelState
    suspend fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String>
    suspend fun queryProxyGroup(name: String, proxySort: ProxySort): ProxyGroup
    suspend fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride
    suspend fun queryProviders(): List<Provider>
    suspend fun patchSelector(group: String, name: String): Boolean
    suspend fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride)
    suspend fun healthCheck(group: String)
    fun setLogObserver(observer: ILogObserver?)

    /** Keys handed out against the app's signing certificate digest. */
    fun getRegisterKey(signature: String): String
    fun getRegisterKiv(signature: String): String
    fun getSS1(signature: String): String
    fun getSS2(signature: String): String
}

/**
 * The manager as the screens hold it. The service layer runs in the app's process, so the manager
 * is its own binder and wrapping hands it on unchanged.
 */
fun IClashManager.wrap(): IClashManager = this
