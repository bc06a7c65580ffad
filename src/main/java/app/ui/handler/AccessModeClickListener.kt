/*
 * Applies one of three per-app access rules from the application-mode popup. Each click sets the
 * activity's serStore access-control mode, saves a matching string under the MMKV key
 * "ApplicationMode", relabels tbApplicationMode and dismisses the popup. The mode integer is fixed
 * at construction, so each popup row needs its own listener.
 */
package app.ui.handler

import android.view.View
import com.pelvarel.vpn.service.model.AccessControlMode
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.ConnectionModeActivity
import com.galdalio.clash.act.ConnectionModePopup

/**
 * 访问模式点击处理：0=允许所有, 1=允许选中, 其他=拒绝选中
 */
class AccessModeClickListener(
    private val activity: ConnectionModeActivity,
    private val popup: ConnectionModePopup,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Any mode other than 0 or 1, including a negative one, falls to the deny-selected branch.
        when (mode) {
            0 -> {
                activity.serStore.accessControlMode = AccessControlMode.AcceptAll
                // The choice is kept in two places, the serStore enum and this MMKV string, and
                // every branch writes both with matching values.
                MMKV.defaultMMKV().encode("ApplicationMode", "AllApp")
                activity.tbApplicationMode.setText(R.string.allow_all_apps)
                popup.popupWindow.dismiss()
            }
            1 -> {
                activity.serStore.accessControlMode = AccessControlMode.AcceptSelected
                MMKV.defaultMMKV().encode("ApplicationMode", "ChooseApp")
                activity.tbApplicationMode.setText(R.string.allow_selected_apps)
                popup.popupWindow.dismiss()
            }
            else -> {
                activity.serStore.accessControlMode = AccessControlMode.DenySelected
                MMKV.defaultMMKV().encode("ApplicationMode", "noChooseApp")
                activity.tbApplicationMode.setText(R.string.deny_selected_apps)
                popup.popupWindow.dismiss()
            }
        }
    }
}
