/*
 * Click handler for LossPreventionActivity. Mode 0 finishes the activity, and any other mode runs
 * LossPreventionClickTask in the activity's lifecycleScope, which is cancelled when the activity
 * is destroyed.
 */
package app.ui.handler

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.galdalio.clash.act.LossPreventionActivity
import kotlinx.coroutines.launch

class LossPreventionClickListener(
    private val activity: LossPreventionActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when(mode) {
            0 -> {
                activity.finish()
            }

            else -> {
                activity.lifecycleScope.launch {
                    LossPreventionClickTask(activity).run()
                }
            }
        }
    }
}
