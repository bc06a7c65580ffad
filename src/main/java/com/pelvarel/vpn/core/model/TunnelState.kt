/*
 * The core's mode, as queryTunnelState returns it and patchOverride checks it for Global.
 */
package com.pelvarel.vpn.core.model

data class TunnelState(val mode: Mode) {
    enum class Mode {
        Direct, Global, Rule, Script,
    }
}
