/*
 * Orders offered for a group's proxies; UiStore keeps the choice by name.
 */
package com.pelvarel.vpn.core.model

enum class ProxySort {
    Default, Title, Delay
}
