package app.ui.handler

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.galdalio.clash.act.SplashActivity
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.act.UIMainBandClickListener
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.view.adapter.LanguageAdapter
import com.galdalio.clash.view.dialog.DialogBandChoose
import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.view.dialog.RxDialogSureCancel

// placeholder: completed by issue 12 — the first-commit DialogActionClickListener.kt (all its
// actions) stays on the exclusion list until the classes of its other actions exist; when it comes
// off, delete this file. Only action 1 (the splash's permission dialog) and issue 7's actions 2
// (main screen's bind dialog), 5 (home stop) and 8 (language row) are served here, copied verbatim.
class DialogActionClickListener(
    val action: Int,
    val target: Any?,
    val extra: Any?
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            1 -> {
                val dialog = target as RxDialogSureCancel
                val act = extra as SplashActivity
                dialog.cancel()
                act.finish()
            }
            2 -> {
                val act = target as UIMainActivity
                val dialog = extra as MaterialDialog
                val dialogBandChoose = DialogBandChoose(act)
                dialogBandChoose.setOnBandClickListener(UIMainBandClickListener(act))
                dialogBandChoose.show()
                dialog.dismiss()
            }
            5 -> {
                val fragment = target as HomeFragment
                val dialog = extra as RxDialogSureCancel
                fragment.stopUploadTimer2()
                fragment.stopClash()
                Log.d("NewAccFragment  connectId：：：" + fragment.connectId)
                if (fragment.connectId != -1) {
                    fragment.mainAtyVM.appStopStatus(fragment.connectId)
                }
                // Here the dialog is cancelled last, while action 4 cancels it before logging and
                // the status request.
                dialog.cancel()
            }
            8 -> {
                val adapter = target as LanguageAdapter
                val holder = extra as LanguageAdapter.LanguageAdapterViewHolder
                adapter.itemClickListener?.onItemClick(adapter.items, holder.adapterPosition)
            }
        }
    }
}
