/*
 * Click handler for SplashActivity buttons, chosen by mode. Mode 0 opens LoginActivity and mode 1
 * opens RegisterActivity, and both finish the splash screen so Back does not return to it. Any
 * other mode opens this app's details page in system settings for a result.
 */
package app.ui.handler

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.RegisterActivity
import com.galdalio.clash.act.SplashActivity

class SplashClickListener(
    private val activity: SplashActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // 登录
                activity.startActivity(
                    Intent(
                        activity,
                        LoginActivity::class.java
                    )
                )
                activity.finish()
            }

            1 -> {
                // 注册
                activity.startActivity(
                    Intent(
                        activity,
                        RegisterActivity::class.java
                    )
                )
                activity.finish()
            }

            else -> {
                // 授权
                activity.startActivityForResult(
                    Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // A package URI holding this app's own package name makes the settings
                        // screen open this app's details page.
                        val uri = Uri.fromParts("package", activity.packageName, null)
                        data = uri
                    }, activity.settingsRequestCode
                )
            }
        }
    }
}
