package com.pelvarel.vpn.core.model

/**
 * The part of the running configuration that the app overrides; a null field keeps the profile's
 * own value.
 */
data class ConfigurationOverride(
    var mode: TunnelState.Mode? = null,
)
