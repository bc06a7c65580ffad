/*
 * Broadcast action names, each the prefix plus a suffix; ClashManager sends
 * ACTION_OVERRIDE_CHANGED and ACTION_Glo_Mode with setPackage, so only this app receives them.
 */
package com.pelvarel.vpn.common.constants

object Intents {
    private const val PREFIX = "com.pelvarel.vpn.intent.action."

    const val ACTION_CLASH_STARTED = PREFIX + "CLASH_STARTED"
    const val ACTION_CLASH_STOPPED = PREFIX + "CLASH_STOPPED"
    const val ACTION_CLASH_REQUEST_STOP = PREFIX + "CLASH_REQUEST_STOP"
    const val ACTION_NODE_LIST = PREFIX + "NODE_LIST"
    const val ACTION_Glo_Mode = PREFIX + "GLOBAL_MODE"
    const val ACTION_OVERRIDE_CHANGED = PREFIX + "OVERRIDE_CHANGED"
}
