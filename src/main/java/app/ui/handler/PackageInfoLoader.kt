/*
 * Loads this app's PackageInfo with flags 0, so no optional sections are requested.
 */
package app.ui.handler

import android.content.pm.PackageInfo
import com.galdalio.clash.act.AppCrashedActivity

suspend fun packageInfoLoader(activity: AppCrashedActivity): PackageInfo {
    return activity.packageManager.getPackageInfo(activity.packageName, 0)
}
