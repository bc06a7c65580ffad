/*
 * A named provider, its kind (Proxy or Rule) and its vehicle type.
 */
package com.pelvarel.vpn.core.model

data class Provider(
    val name: String,
    val type: Type,
    val vehicleType: VehicleType,
) {
    enum class Type { Proxy, Rule }
    enum class VehicleType { HTTP, File, Compatible }
}
