/*
 * Closes the setting fragment's loading dialog, then shows one toast chosen by type: 0 a timeout
 * error, 1 repair completed, 2 log upload success. Every other value shows a log upload failure
 * error.
 */
package app.setting

import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.R
import com.galdalio.clash.fragment.setting.SettingFragment

/**
 * 隐藏 loading 对话框并弹出提示
 */
class LoadingDismissRunnable(
    private val fragment: SettingFragment,
    private val type: Int
) : Runnable {
    override fun run() {
        // Any type outside 0 to 2, including negative values, falls to the failure toast in the
        // else branch.
        when (type) {
            0 -> {
                fragment.hideLoading()
                CommonUtils.showErrorToast(fragment.resources, "getString(...)", R.string.FixTimeout)
            }
            1 -> {
                fragment.hideLoading()
                CommonUtils.showToast(fragment.resources, "getString(...)", R.string.RepairCompletedInit)
            }
            2 -> {
                fragment.hideLoading()
                CommonUtils.showToast(fragment.resources, "getString(...)", R.string.LogUploadedSuccessfully)
            }
            else -> {
                fragment.hideLoading()
                CommonUtils.showErrorToast(fragment.resources, "getString(...)", R.string.LogUploadedFiler)
            }
        }
    }
}
