/*
 * Forwards a view click to onBackPressed on the given ChangeNodeActivity; kind is checked, but
 * every branch makes the same call.
 */
package app.ui.handler

import android.view.View

import com.galdalio.clash.act.ChangeNodeActivity

class BackPressClickListener(private val activity: ChangeNodeActivity, private val kind: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when(kind) {
            0 -> {
                activity.onBackPressed()
            }
            else -> {
                activity.onBackPressed()
            }
        }
    }
}
