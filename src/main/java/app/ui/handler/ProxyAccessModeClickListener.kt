/*
 * Sets the per-app access rule chosen from the proxy-mode popup. Each click updates the activity's
 * serStore mode and saves a matching string under "ApplicationMode" in MMKV. It then relabels
 * TVApplicationModeTxt and dismisses the popup. The mode integer is fixed per listener instance,
 * one for each popup row.
 */
package app.ui.handler

import android.view.View
import com.pelvarel.vpn.service.model.AccessControlMode
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.ProxyModeActivity
import com.galdalio.clash.act.ProxyModePopup

/**
 * 代理模式访问控制点击：0=允许所有, 1=允许选中, 其他=拒绝选中
 */
class ProxyAccessModeClickListener(
    private val activity: ProxyModeActivity,
    private val popup: ProxyModePopup,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Values other than 0 and 1, including negative ones, all select DenySelected.
        when (mode) {
            0 -> {
                activity.serStore.accessControlMode = AccessControlMode.AcceptAll
                // Each branch writes the MMKV string and the serStore enum together, so the two
                // stored forms of the choice agree.
                MMKV.defaultMMKV().encode("ApplicationMode", "AllApp")
                activity.TVApplicationModeTxt.setText(R.string.allow_all_apps)
                popup.popupWindow.dismiss()
            }
            1 -> {
                activity.serStore.accessControlMode = AccessControlMode.AcceptSelected
                MMKV.defaultMMKV().encode("ApplicationMode", "ChooseApp")
                activity.TVApplicationModeTxt.setText(R.string.allow_selected_apps)
                popup.popupWindow.dismiss()
            }
            else -> {
                activity.serStore.accessControlMode = AccessControlMode.DenySelected
                MMKV.defaultMMKV().encode("ApplicationMode", "noChooseApp")
                activity.TVApplicationModeTxt.setText(R.string.deny_selected_apps)
                popup.popupWindow.dismiss()
            }
        }
    }
}
