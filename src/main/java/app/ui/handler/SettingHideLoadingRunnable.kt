/*
 * Hides the settings page's loading indicator and then shows a result toast. caseIndex picks both
 * the message and whether the toast is a success or an error.
 */
package app.ui.handler

import com.galdalio.clash.R
import com.galdalio.clash.act.SettingActivity
import com.galdalio.clash.util.CommonUtils

/**
 * 设置页 - 隐藏 Loading 并弹出 Toast 的 Runnable
 *
 * @param activity 设置页 Activity
 * @param caseIndex 选择要弹出的提示
 */
class SettingHideLoadingRunnable(
    private val activity: SettingActivity,
    private val caseIndex: Int,
) : Runnable {
    override fun run() {
        // 0 and 2 give error toasts for the timeout and the failed log upload, and 1 reports a
        // completed repair. Any other value, such as 3 or -1, falls through to the log-upload
        // success toast.
        when (caseIndex) {
            0 -> {
                activity.hideLoading()
                CommonUtils.showErrorToast(activity.resources, "getString(...)", R.string.FixTimeout)
            }
            1 -> {
                activity.hideLoading()
                CommonUtils.showSuccessToast(activity.resources, "getString(...)", R.string.RepairCompletedInit)
            }
            2 -> {
                activity.hideLoading()
                CommonUtils.showErrorToast(activity.resources, "getString(...)", R.string.LogUploadedFiler)
            }
            else -> {
                activity.hideLoading()
                CommonUtils.showSuccessToast(activity.resources, "getString(...)", R.string.LogUploadedSuccessfully)
            }
        }
    }
}
