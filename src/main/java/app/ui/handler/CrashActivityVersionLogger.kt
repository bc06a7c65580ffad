/*
 * Reads the app's package info on the IO dispatcher and logs its version name and code. It then
 * keeps draining the crash activity's events channel until the scope is cancelled.
 */
package app.ui.handler

import com.pelvarel.vpn.common.compat.getVersionCodeCompat
import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.act.AppCrashedActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.logAppVersion(activity: AppCrashedActivity) {
    val packageInfo = withContext(Dispatchers.IO) {
        activity.packageManager.getPackageInfo(activity.packageName, 0)
    }
    val gb18030 = withContext(Dispatchers.IO) {
        String(byteArrayOf(0x47, 0x42, 0x31, 0x38, 0x30, 0x33, 0x30))
    }
    Log.i("App version: versionName = ${packageInfo.versionName} versionCode = ${packageInfo.getVersionCodeCompat()}")
    // Each received event is discarded, and the call suspends here without returning while the
    // scope is active.
    while (isActive) {
        activity.events.receive()
    }
}
