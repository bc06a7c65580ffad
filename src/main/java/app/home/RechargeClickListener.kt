/*
 * Handles the expired dialog's button: for either type it opens the fragment's recharge flow first
 * and then dismisses the dialog, so both branches behave the same.
 */
package app.home

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.galdalio.clash.fragment.home.HomeFragment

class RechargeClickListener(
    private val fragment: HomeFragment,
    private val dialog: MaterialDialog,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when(type) {
            0 -> {
                // 继续加速
                fragment.goBackupRecharge()
                dialog.dismiss()
            }

            else -> {
                // 充值
                fragment.goBackupRecharge()
                dialog.dismiss()
            }
        }
    }
}
