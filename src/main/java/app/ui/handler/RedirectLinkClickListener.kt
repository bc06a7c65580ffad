package app.ui.handler

import android.content.Intent
import android.net.Uri
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.galdalio.clash.act.ActivityActivity
import com.galdalio.clash.net.http.entity.Activity_

/**
 * 处理活动的重定向链接点击事件
 */
class RedirectLinkClickListener(
    private val activity: ActivityActivity,
    private val bean: Activity_,
    private val dialog: MaterialDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The system picks the app for the link; a missing link, or one no app opens, only
        // closes the dialog.
        runCatching {
            activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(bean.redirectLink)
            })
        }
        dialog.dismiss()
    }
}
