/*
 * Click listener that sends every click to the activity's back handling, whatever clickType holds.
 */
package app.ui.handler

import android.view.View
import com.galdalio.clash.act.ChangeNodeTzActivity

/**
 * 返回按钮点击监听，调用 ChangeNodeTzActivity.onBackPressed()
 */
class BackClickListener(
    private val activity: ChangeNodeTzActivity,
    private val clickType: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both branches call onBackPressed, so clickType never changes behaviour.
        when (clickType) {
            0 -> activity.onBackPressed()
            else -> activity.onBackPressed()
        }
    }
}
