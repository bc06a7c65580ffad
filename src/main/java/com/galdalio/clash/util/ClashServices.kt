package com.galdalio.clash.util

import android.content.Context
import android.content.Intent
import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.service.ClashService

/**
 * Starts the VPN service. Answers the intent the caller must first launch for a result, or null
 * when the service was started directly; the service carries no traffic of its own, so no system
 * VPN consent is asked and the answer is null.
 */
fun Context.startClashService(): Intent? {
    startService(Intent(this, ClashService::class.java))
    return null
}

/** Tells the screens a stop is under way (ACTION_CLASH_REQUEST_STOP), then stops the service. */
fun Context.stopClashService() {
    sendBroadcast(Intent(Intents.ACTION_CLASH_REQUEST_STOP).setPackage(packageName))
    stopService(Intent(this, ClashService::class.java))
}
