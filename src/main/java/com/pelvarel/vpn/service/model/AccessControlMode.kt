/*
 * Per-app access modes; ServiceStore falls back to AcceptAll when none is stored.
 */
package com.pelvarel.vpn.service.model

enum class AccessControlMode {
    AcceptAll, AcceptSelected, DenySelected
}
