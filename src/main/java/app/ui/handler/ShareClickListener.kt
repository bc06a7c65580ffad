package app.ui.handler

import android.view.View
import com.galdalio.clash.act.ShareActivity

/**
 * Share screen clicks: 0 is the back icon (closes the screen), 1 the share button (hands the
 * share text to the system chooser).
 */
class ShareClickListener(
    private val activity: ShareActivity,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> activity.finish()
            else -> activity.shareText()
        }
    }
}
