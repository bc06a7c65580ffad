/*
 * Handles the outcome of a permission request made before uploading crash logs. On denial it shows
 * an error and closes the loading dialog; when the user chose not to be asked again, it also opens
 * the permission settings screen. On a full grant it opens the uploading dialog and, if the
 * CrashLog directory holds files, requests upload parameters, whose result continues in
 * SettingFragment.httpSuccess. A partial grant changes nothing.
 */
package com.galdalio.clash.fragment.setting

import com.galdalio.clash.util.CommonUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.galdalio.clash.R
import com.galdalio.clash.util.DataUtils
import com.galdalio.clash.view.RxToast

class SettingFragmentPermissionCallback(
    val fragment: SettingFragment
) : OnPermissionCallback {

    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        if (doNotAskAgain) {
            RxToast.error(fragment.resources.getString(R.string.ReadPermissionsDenied))
            XXPermissions.startPermissionActivity(fragment.requireActivity(), permissions)
            fragment.hideLoading()
        } else {
            RxToast.error(fragment.resources.getString(R.string.ReadPermissionsDenied))
            fragment.hideLoading()
        }
    }

    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        if (allGranted) {
            fragment.showLoading(fragment.resources.getString(R.string.UploadingInProgress), fragment.requireActivity())
            val file = fragment.requireActivity().getExternalFilesDir("CrashLog")
            if (file != null) {
                val list = DataUtils.getAllFilePath(file.path)
                if (list.isNotEmpty()) {
                    // The dialog stays open here. It is closed by the UploadParameters handling in
                    // SettingFragment or by the OSS upload callback.
                    fragment.mainAtyVM.getUploadParameters()
                } else {
                    fragment.hideLoading() 
                    CommonUtils.showToast(fragment.resources,"getString(...)",R.string.NoErrorLogs)
                }
            } else {
                // A null directory comes from getExternalFilesDir when external storage is
                // unavailable.
                fragment.hideLoading() 
                CommonUtils.showErrorToast(fragment.resources,"getString(...)",R.string.ReadPermissionsDenied)
            }
        }
    }
}
