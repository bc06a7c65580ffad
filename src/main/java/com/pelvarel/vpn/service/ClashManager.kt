/*
 * Implements IClashManager by passing each query and patch on to Clash, with two additions. A
 * successful selector change is saved for the active profile through SelectionDao, and an override
 * change is followed by two broadcasts to this app. ServiceContext is attached in init, which runs
 * ahead of the store field, so ServiceStore is built after it.
 */
package com.pelvarel.vpn.service

import android.content.Context
import android.content.Intent
import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.core.model.ConfigurationOverride
import com.pelvarel.vpn.core.model.Provider
import com.pelvarel.vpn.core.model.ProxyGroup
import com.pelvarel.vpn.core.model.ProxySort
import com.pelvarel.vpn.core.model.TunnelState
import com.pelvarel.vpn.service.data.Selection
import com.pelvarel.vpn.service.data.SelectionDao
import com.pelvarel.vpn.service.remote.IClashManager
import com.pelvarel.vpn.service.remote.ILogObserver
import com.pelvarel.vpn.service.store.ServiceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The screens' hold on the running core: mode, groups, selection, health check, logs, keys. */
class ClashManager(private val context: Context) : IClashManager {
    init {
        ServiceContext.attach(context)
    }

    private val store = ServiceStore(context)

    override suspend fun queryTunnelState(): TunnelState = Clash.queryTunnelState()

    override suspend fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String> =
        Clash.queryGroupNames(excludeNotSelectable)

    override suspend fun queryProxyGroup(name: String, proxySort: ProxySort): ProxyGroup =
        Clash.queryGroup(name, proxySort)

    override suspend fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride = Clash.queryOverride(slot)

    override suspend fun queryProviders(): List<Provider> = Clash.queryProviders()

    /** Selects [name] in [group] and remembers it for the active profile, for the next start. */
    override suspend fun patchSelector(group: String, name: String): Boolean {
        // A failed selector change returns false and saves nothing.
        if (!Clash.patchSelector(group, name)) return false
        // With no active profile the selection is applied but not saved, and it still counts as
        // success.
        val uuid = store.activeProfile ?: return true
        withContext(Dispatchers.IO) { SelectionDao().setSelected(Selection(uuid, group, name)) }
        return true
    }

    /** Applies the override and tells the screens: ACTION_OVERRIDE_CHANGED, then ACTION_Glo_Mode with "mode". */
    override suspend fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride) {
        Clash.patchOverride(slot, configuration)
        context.sendBroadcast(Intent(Intents.ACTION_OVERRIDE_CHANGED).setPackage(context.packageName))
        // The mode is read back after the patch, so the extra reports the mode now in force; a
        // null mode in the override leaves the profile's own mode in place.
        val global = Clash.queryTunnelState().mode == TunnelState.Mode.Global
        context.sendBroadcast(Intent(Intents.ACTION_Glo_Mode).setPackage(context.packageName).putExtra("mode", global))
    }

    override suspend fun healthCheck(group: String) {
        withContext(Dispatchers.IO) { Clash.healthCheck(group) }
    }

    override fun setLogObserver(observer: ILogObserver?) {
        // Wraps the observer in a lambda that passes each log to newItem; null clears the core's
        // listener.
        Clash.logListener = observer?.let { o -> { log -> o.newItem(log) } }
    }

    /**
     * The signature argument is not used; the value comes straight from the core, as in the three
     * getters below.
     */
    override fun getRegisterKey(signature: String): String = Clash.registerKey()

    override fun getRegisterKiv(signature: String): String = Clash.registerIv()

    override fun getSS1(signature: String): String = Clash.aesKey()

    override fun getSS2(signature: String): String = Clash.aesIv()
}
