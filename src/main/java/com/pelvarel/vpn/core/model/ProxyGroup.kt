/*
 * A group's type, its member proxies, and the name held in now.
 */
package com.pelvarel.vpn.core.model

data class ProxyGroup(
    val type: Proxy.Type,
    val proxies: List<Proxy>,
    val now: String,
)
