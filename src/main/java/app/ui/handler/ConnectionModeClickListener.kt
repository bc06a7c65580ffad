/*
 * Handles the connection-mode screen's buttons, with the action picked by the integer given at
 * construction. The global and PAC choices store a "global_model" flag in MMKV, pass the proxy
 * mode to the activity, return RESULT_OK and close the screen. Mode 3 opens the application-mode
 * popup only while HomeFragment reports clash is not running. Any value above 3, or a negative
 * one, opens the install-application screen.
 */
package app.ui.handler

import android.app.Activity
import android.content.Intent
import android.view.View
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.ConnectionModeActivity
import com.galdalio.clash.act.ConnectionModePopup
import com.galdalio.clash.act.InstallApplicationActivity
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.popwindow.CommonPopupWindow

/**
 * 连接模式点击处理：0=关闭返回, 1=全局, 2=PAC, 3=应用访问, 其他=安装应用
 */
class ConnectionModeClickListener(
    private val activity: ConnectionModeActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> activity.finish()
            1 -> {
                MMKV.defaultMMKV().encode("global_model", true)
                activity.selectProxyMode(ConnectionModeActivity.ProxyMode.GLOBAL)
                // setResult is called before finish so the caller receives RESULT_OK; the Intent
                // has no extras.
                activity.setResult(Activity.RESULT_OK, Intent())
                activity.finish()
            }
            2 -> {
                activity.selectProxyMode(ConnectionModeActivity.ProxyMode.PAC)
                MMKV.defaultMMKV().encode("global_model", false)
                activity.setResult(Activity.RESULT_OK, Intent())
                activity.finish()
            }
            3 -> {
                // While clash is running, a toast asks the user to stop acceleration first, and no
                // popup is built.
                if (HomeFragment.clashRunning) {
                    RxToast.info("请关闭加速后再选择.")
                    return
                }
                // The popup and the gravity are stored on the activity and then read back from it
                // for the showBashOfAnchor call, anchored to tbApplicationMode.
                activity.popup = ConnectionModePopup(activity, R.layout.applicationmode_popwindow_item)
                activity.layoutGravity = CommonPopupWindow.LayoutGravity(129)
                (activity.popup as CommonPopupWindow).showBashOfAnchor(activity.tbApplicationMode, activity.layoutGravity, 0, 0)
            }
            else -> {
                activity.startActivity(Intent(activity, InstallApplicationActivity::class.java))
            }
        }
    }
}
