// STAND-IN (not the vendor's code): stands for the native proxy core behind the VPN service layer.
// It reads the profile's proxies and groups from its Clash YAML (block style), keeps the mode
// override and each group's selection, measures each proxy's delay as a TCP connect time to its
// server, and reports state. It carries no traffic. The register and AES keys come from
// standin.StandInKeys, the one setting it shares with the backend stand-in.
package com.pelvarel.vpn.core

import com.pelvarel.vpn.core.model.ConfigurationOverride
import com.pelvarel.vpn.core.model.LogMessage
import com.pelvarel.vpn.core.model.Provider
import com.pelvarel.vpn.core.model.Proxy
import com.pelvarel.vpn.core.model.ProxyGroup
import com.pelvarel.vpn.core.model.ProxySort
import com.pelvarel.vpn.core.model.TunnelState
import standin.StandInKeys
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Executors

object Clash {
    enum class OverrideSlot { Persist, Session }

    /** Connect timeout of one health check probe, in milliseconds. */
    private const val HEALTH_CHECK_TIMEOUT = 3000

    private class Group(val name: String, val type: Proxy.Type, val members: List<String>) {
        var selected: String = members.firstOrNull() ?: "DIRECT"
    }

    private val lock = Any()
    private var proxies: LinkedHashMap<String, Map<String, String>> = LinkedHashMap()
    private var groups: LinkedHashMap<String, Group> = LinkedHashMap()
    private var providers: List<Provider> = emptyList()
    private var configMode: TunnelState.Mode = TunnelState.Mode.Rule
    private var loaded = false
    private val overrides = HashMap<OverrideSlot, ConfigurationOverride>()
    private val delays = HashMap<String, Int>()
    private var global: Group = Group("GLOBAL", Proxy.Type.Selector, listOf("DIRECT"))

    @Volatile
    var logListener: ((LogMessage) -> Unit)? = null

    /** Parses [config] and makes it the running configuration; throws when it names no proxy. */
    fun load(config: String) {
        val parsed = ConfigParser(config)
        require(parsed.proxies.isNotEmpty() || parsed.groups.isNotEmpty()) { "configuration holds no proxies" }
        synchronized(lock) {
            proxies = LinkedHashMap(parsed.proxies.associateBy { it["name"] ?: "" }.filterKeys { it.isNotEmpty() })
            groups = LinkedHashMap()
            for (g in parsed.groups) {
                val name = g.fields["name"] ?: continue
                groups[name] = Group(name, groupType(g.fields["type"]), g.members)
            }
            providers = parsed.providers
            configMode = modeOf(parsed.mode) ?: TunnelState.Mode.Rule
            global = Group("GLOBAL", Proxy.Type.Selector, listOf("DIRECT", "REJECT") + groups.keys + proxies.keys)
            if (proxies.isNotEmpty()) global.selected = proxies.keys.first()
            delays.clear()
            loaded = true
        }
        log(LogMessage.Level.Info, "configuration loaded: ${parsed.proxies.size} proxies, ${parsed.groups.size} groups")
    }

    /** Throws when [config] is no configuration that [load] would accept. */
    fun verify(config: String) {
        val parsed = ConfigParser(config)
        require(parsed.proxies.isNotEmpty() || parsed.groups.isNotEmpty()) { "configuration holds no proxies" }
    }

    /** The proxies that [config] names, in its order, each as its `name`, `type`, `server` and `port`. */
    fun readProxies(config: String): List<Map<String, String>> =
        ConfigParser(config).proxies.filter { !it["name"].isNullOrEmpty() }.map { p ->
            listOf("name", "type", "server", "port").associateWith { p[it] ?: "" }
        }

    /** Unloads the configuration; the session override goes with it. */
    fun reset() {
        synchronized(lock) {
            loaded = false
            proxies = LinkedHashMap()
            groups = LinkedHashMap()
            providers = emptyList()
            delays.clear()
            overrides.remove(OverrideSlot.Session)
        }
    }

    fun queryOverride(slot: OverrideSlot): ConfigurationOverride =
        synchronized(lock) { (overrides[slot] ?: ConfigurationOverride()).copy() }

    fun patchOverride(slot: OverrideSlot, value: ConfigurationOverride) {
        synchronized(lock) { overrides[slot] = value.copy() }
        log(LogMessage.Level.Info, "mode: ${queryTunnelState().mode}")
    }

    fun queryTunnelState(): TunnelState = synchronized(lock) {
        TunnelState(
            overrides[OverrideSlot.Session]?.mode ?: overrides[OverrideSlot.Persist]?.mode ?: configMode
        )
    }

    /** Group names as the running mode shows them: GLOBAL first in global mode, none in direct mode. */
    fun queryGroupNames(excludeNotSelectable: Boolean): List<String> = synchronized(lock) {
        if (!loaded) return emptyList()
        val mode = queryTunnelState().mode
        val names = ArrayList<String>()
        if (mode == TunnelState.Mode.Direct) return names
        if (mode == TunnelState.Mode.Global) names.add(global.name)
        for (g in groups.values) {
            if (!excludeNotSelectable || g.type == Proxy.Type.Selector) names.add(g.name)
        }
        names
    }

    fun queryGroup(name: String, sort: ProxySort): ProxyGroup = synchronized(lock) {
        val group = groupOf(name) ?: return ProxyGroup(Proxy.Type.Unknown, emptyList(), "")
        val members = group.members.map { proxyOf(it) }
        val sorted = when (sort) {
            ProxySort.Default -> members
            ProxySort.Title -> members.sortedBy { it.title }
            ProxySort.Delay -> members.sortedBy { if (it.delay <= 0) Int.MAX_VALUE else it.delay }
        }
        ProxyGroup(group.type, sorted, group.selected)
    }

    /** Selects [proxy] in the selector group [group]; false when either is unknown. */
    fun patchSelector(group: String, proxy: String): Boolean {
        val done = synchronized(lock) {
            val g = groupOf(group)
            if (g == null || g.type != Proxy.Type.Selector || proxy !in g.members) false
            else { g.selected = proxy; true }
        }
        if (done) log(LogMessage.Level.Info, "[$group] selected $proxy")
        return done
    }

    /** Probes each proxy of [group] (TCP connect to server:port) and records its delay. */
    fun healthCheck(group: String) {
        val targets = synchronized(lock) {
            val g = groupOf(group) ?: return
            g.members.flatMap { leavesOf(it, HashSet()) }.distinct().mapNotNull { name ->
                val p = proxies[name] ?: return@mapNotNull null
                val port = p["port"]?.toIntOrNull() ?: return@mapNotNull null
                Triple(name, p["server"] ?: "", port)
            }
        }
        if (targets.isEmpty()) return
        val pool = Executors.newFixedThreadPool(minOf(8, targets.size))
        try {
            val results = targets.map { (name, server, port) -> name to pool.submit(Callable { probe(server, port) }) }
            for ((name, future) in results) {
                val delay = future.get()
                synchronized(lock) { delays[name] = delay }
            }
        } finally {
            pool.shutdown()
        }
        log(LogMessage.Level.Info, "[$group] health check done")
    }

    fun queryProviders(): List<Provider> = synchronized(lock) { providers.toList() }

    fun registerKey(): String = StandInKeys.registerKey()
    fun registerIv(): String = StandInKeys.registerIv()
    fun aesKey(): String = StandInKeys.aesKey()
    fun aesIv(): String = StandInKeys.aesIv()

    /**
     * Delay here is only the TCP connect time to the proxy's own server, bounded by the 3000 ms
     * timeout, and at least 1 ms when the connect succeeds. A refused or timed-out connect gives
     * Proxy.DELAY_FAILED. The Clash core instead times a test-URL request sent through the proxy.
     */
    private fun probe(server: String, port: Int): Int {
        val start = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(server, port), HEALTH_CHECK_TIMEOUT) }
            maxOf(1, ((System.nanoTime() - start) / 1_000_000).toInt())
        } catch (e: Exception) {
            Proxy.DELAY_FAILED
        }
    }

    private fun groupOf(name: String): Group? = if (name == global.name) global else groups[name]

    private fun leavesOf(name: String, seen: MutableSet<String>): List<String> {
        if (!seen.add(name)) return emptyList()
        val g = groups[name] ?: return listOf(name)
        return g.members.flatMap { leavesOf(it, seen) }
    }

    private fun proxyOf(name: String): Proxy {
        groups[name]?.let { g ->
            return Proxy(name, name, "${g.type}(${g.selected})", g.type, delayOf(g.selected, HashSet()))
        }
        val p = proxies[name]
        val type = when {
            name == "DIRECT" -> Proxy.Type.Direct
            name == "REJECT" -> Proxy.Type.Reject
            else -> proxyType(p?.get("type"))
        }
        return Proxy(name, name, p?.get("server") ?: "", type, delays[name] ?: 0)
    }

    private fun delayOf(name: String, seen: MutableSet<String>): Int {
        if (!seen.add(name)) return 0
        val g = groups[name] ?: return delays[name] ?: 0
        return delayOf(g.selected, seen)
    }

    private fun log(level: LogMessage.Level, message: String) {
        logListener?.invoke(LogMessage(level, message, Date()))
    }

    private fun modeOf(value: String?): TunnelState.Mode? = when (value?.lowercase()) {
        "global" -> TunnelState.Mode.Global
        "rule" -> TunnelState.Mode.Rule
        "direct" -> TunnelState.Mode.Direct
        "script" -> TunnelState.Mode.Script
        else -> null
    }

    private fun groupType(value: String?): Proxy.Type = when (value?.lowercase()) {
        "select" -> Proxy.Type.Selector
        "url-test" -> Proxy.Type.URLTest
        "fallback" -> Proxy.Type.Fallback
        "load-balance" -> Proxy.Type.LoadBalance
        "relay" -> Proxy.Type.Relay
        else -> Proxy.Type.Unknown
    }

    private fun proxyType(value: String?): Proxy.Type = when (value?.lowercase()) {
        "ss" -> Proxy.Type.Shadowsocks
        "ssr" -> Proxy.Type.ShadowsocksR
        "snell" -> Proxy.Type.Snell
        "socks5" -> Proxy.Type.Socks5
        "http" -> Proxy.Type.Http
        "vmess" -> Proxy.Type.Vmess
        "vless" -> Proxy.Type.Vless
        "trojan" -> Proxy.Type.Trojan
        "hysteria" -> Proxy.Type.Hysteria
        "hysteria2" -> Proxy.Type.Hysteria2
        "wireguard" -> Proxy.Type.WireGuard
        "tuic" -> Proxy.Type.Tuic
        else -> Proxy.Type.Unknown
    }

    /**
     * Reads the block-style form of a Clash configuration: top-level `mode`, the `proxies` list
     * of maps, the `proxy-groups` list of maps (each with a `proxies` list, block or `[a, b]`)
     * and the names of `proxy-providers`. Other sections are skipped.
     */
    private class ConfigParser(text: String) {
        class GroupDef(val fields: MutableMap<String, String> = LinkedHashMap(), val members: MutableList<String> = ArrayList())

        val proxies = ArrayList<MutableMap<String, String>>()
        val groups = ArrayList<GroupDef>()
        val providers = ArrayList<Provider>()
        var mode: String? = null

        /**
         * Only block style is read. A flow-map item such as `- {name: a, type: ss}` is not split
         * into fields: keyValue takes `{name` as the key and `a, type: ss}` as its value. The item
         * then has no "name" field, so load drops it. The Clash core reads such items like any
         * other YAML.
         */
        init {
            var section: String? = null
            var itemDash = -1
            var proxyItem: MutableMap<String, String>? = null
            var groupItem: GroupDef? = null
            var inMemberList = false
            var providerName: String? = null
            var providerIndent = -1
            var providerVehicle: String? = null

            fun endProvider() {
                val name = providerName ?: return
                val vehicle = when (providerVehicle?.lowercase()) {
                    "http" -> Provider.VehicleType.HTTP
                    "file" -> Provider.VehicleType.File
                    else -> Provider.VehicleType.Compatible
                }
                providers.add(Provider(name, Provider.Type.Proxy, vehicle))
                providerName = null
            }

            for (raw in text.lines()) {
                val line = stripComment(raw.replace("\t", "  ")).trimEnd()
                if (line.isBlank() || line.trimStart().startsWith("---")) continue
                val indent = line.length - line.trimStart().length
                val content = line.trim()

                if (indent == 0 && !content.startsWith("-")) {
                    if (section == "proxy-providers") endProvider()
                    val (key, value) = keyValue(content) ?: continue
                    section = if (value.isEmpty()) key else null
                    if (key == "mode") mode = value
                    itemDash = -1; proxyItem = null; groupItem = null; inMemberList = false
                    providerIndent = -1
                    continue
                }

                when (section) {
                    "proxies", "proxy-groups" -> {
                        val dash = content.startsWith("- ") || content == "-"
                        if (dash && (itemDash < 0 || indent == itemDash)) {
                            itemDash = indent
                            inMemberList = false
                            if (section == "proxies") {
                                proxyItem = LinkedHashMap<String, String>().also { proxies.add(it) }
                            } else {
                                groupItem = GroupDef().also { groups.add(it) }
                            }
                            val rest = content.removePrefix("-").trim()
                            if (rest.isNotEmpty()) addField(rest, proxyItem, groupItem, section).also { inMemberList = it }
                        } else if (dash && inMemberList && groupItem != null) {
                            groupItem!!.members.add(unquote(content.removePrefix("-").trim()))
                        } else if (!dash) {
                            inMemberList = addField(content, proxyItem, groupItem, section)
                        }
                    }
                    "proxy-providers" -> {
                        if (providerIndent < 0) providerIndent = indent
                        val (key, value) = keyValue(content) ?: continue
                        if (indent == providerIndent) {
                            endProvider()
                            providerName = key
                            providerVehicle = null
                        } else if (key == "type") {
                            providerVehicle = value
                        }
                    }
                }
            }
            if (section == "proxy-providers") endProvider()
        }

        /** Adds `key: value` to the current item; true when it opens a group's member list. */
        private fun addField(
            content: String,
            proxyItem: MutableMap<String, String>?,
            groupItem: GroupDef?,
            section: String,
        ): Boolean {
            val (key, value) = keyValue(content) ?: return false
            if (section == "proxies") {
                proxyItem?.put(key, unquote(value))
                return false
            }
            val group = groupItem ?: return false
            if (key == "proxies") {
                if (value.isEmpty()) return true
                if (value.startsWith("[") && value.endsWith("]")) {
                    value.substring(1, value.length - 1).split(",").map { unquote(it.trim()) }
                        .filter { it.isNotEmpty() }.forEach { group.members.add(it) }
                }
                return false
            }
            group.fields[key] = unquote(value)
            return false
        }

        private fun keyValue(content: String): Pair<String, String>? {
            var quote: Char? = null
            for (i in content.indices) {
                val c = content[i]
                if (quote != null) { if (c == quote) quote = null; continue }
                if (c == '"' || c == '\'') { quote = c; continue }
                if (c == ':' && (i == content.length - 1 || content[i + 1] == ' ')) {
                    return unquote(content.substring(0, i).trim()) to content.substring(i + 1).trim()
                }
            }
            return null
        }

        private fun stripComment(line: String): String {
            var quote: Char? = null
            for (i in line.indices) {
                val c = line[i]
                if (quote != null) { if (c == quote) quote = null; continue }
                if (c == '"' || c == '\'') quote = c
                else if (c == '#' && (i == 0 || line[i - 1] == ' ')) return line.substring(0, i)
            }
            return line
        }

        private fun unquote(value: String): String {
            val v = value.trim()
            return if (v.length >= 2 && (v[0] == '"' || v[0] == '\'') && v.last() == v[0]) v.substring(1, v.length - 1) else v
        }
    }
}
