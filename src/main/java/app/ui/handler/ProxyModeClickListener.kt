/*
 * Handles the proxy-mode screen's buttons, picked by the integer given at construction. Modes 0
 * and 2 select PAC and store false under "global_model"; modes 1 and 3 select GLOBAL and store
 * true. Each of these four then calls applyProxyMode and leaves the screen open. Mode 4 opens the
 * application-mode popup only while NewAccFragment reports clash is not running. Any other value
 * opens the install-application screen.
 */
package app.ui.handler

import android.content.Intent
import android.view.View
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.InstallApplicationActivity
import com.galdalio.clash.act.ProxyModeActivity
import com.galdalio.clash.act.ProxyModePopup
import com.galdalio.clash.fragment.NewAccFragment
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.popwindow.CommonPopupWindow

/**
 * 代理模式点击处理：0=PAC, 1=全局, 2=PAC, 3=全局, 4=应用访问, 其他=安装应用
 */
class ProxyModeClickListener(
    private val activity: ProxyModeActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Here the selection comes before the MMKV write, and in mode 2 it comes after. In
                // every proxy branch, applyProxyMode runs last, once both are set.
                activity.selectProxyMode(ProxyModeActivity.ProxyMode.PAC)
                MMKV.defaultMMKV().encode("global_model", false)
                activity.applyProxyMode()
            }
            1 -> {
                MMKV.defaultMMKV().encode("global_model", true)
                activity.selectProxyMode(ProxyModeActivity.ProxyMode.GLOBAL)
                activity.applyProxyMode()
            }
            2 -> {
                MMKV.defaultMMKV().encode("global_model", false)
                activity.selectProxyMode(ProxyModeActivity.ProxyMode.PAC)
                activity.applyProxyMode()
            }
            3 -> {
                MMKV.defaultMMKV().encode("global_model", true)
                activity.selectProxyMode(ProxyModeActivity.ProxyMode.GLOBAL)
                activity.applyProxyMode()
            }
            4 -> {
                // While clash is running, a toast asks the user to stop acceleration first, and no
                // popup is built.
                if (NewAccFragment.clashRunning) {
                    RxToast.info("请关闭加速后再选择.")
                    return
                }
                // The popup and the gravity are stored on the activity and then read back from it
                // to anchor the popup to TVApplicationModeTxt.
                activity.popup = ProxyModePopup(activity, R.layout.applicationmode_popwindow_item)
                activity.layoutGravity = CommonPopupWindow.LayoutGravity(129)
                (activity.popup as CommonPopupWindow).showBashOfAnchor(activity.TVApplicationModeTxt, activity.layoutGravity, 0, 0)
            }
            else -> {
                activity.startActivity(Intent(activity, InstallApplicationActivity::class.java))
            }
        }
    }
}
