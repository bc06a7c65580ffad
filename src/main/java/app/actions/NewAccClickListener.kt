/*
 * Click listener whose kind picks the action. 0 opens ProxyModeActivity for a result under
 * Proxy_Mode_REQUEST_CODE, 1 opens the backup recharge page, 2 opens the main one, and any other
 * value runs the login check.
 */
package app.actions

import android.content.Intent
import android.view.View
import com.galdalio.clash.act.NewMainActivity
import com.galdalio.clash.act.ProxyModeActivity
import com.galdalio.clash.fragment.NewAccFragment

class NewAccClickListener(
    private val fragment: NewAccFragment,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> fragment.startActivityForResult(
                Intent(fragment.activity, ProxyModeActivity::class.java),
                NewAccFragment.Proxy_Mode_REQUEST_CODE,
            )
            // These branches do nothing when the fragment is detached. The cast requires the host
            // to be NewMainActivity.
            1 -> if (fragment.activity != null) (fragment.activity as NewMainActivity).goBackupRechargeWeb()
            2 -> if (fragment.activity != null) (fragment.activity as NewMainActivity).goRechargeWeb()
            else -> if (fragment.activity != null) (fragment.activity as NewMainActivity).goCheckLogin()
        }
    }
}
