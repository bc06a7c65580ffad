package com.pelvarel.vpn.core.model

/**
 * One member of a proxy group. [delay] is 0 while untested and [DELAY_FAILED] when the last health
 * check could not reach the server.
 */
data class Proxy(
    val name: String,
    val title: String,
    val subtitle: String,
    val type: Type,
    val delay: Int,
) {
    enum class Type(val group: Boolean) {
        Direct(false), Reject(false),
        Shadowsocks(false), ShadowsocksR(false), Snell(false), Socks5(false), Http(false),
        Vmess(false), Vless(false), Trojan(false), Hysteria(false), Hysteria2(false), WireGuard(false), Tuic(false),
        Relay(true), Selector(true), Fallback(true), URLTest(true), LoadBalance(true),
        Unknown(false);
    }

    companion object {
        const val DELAY_FAILED = 65535
    }
}
