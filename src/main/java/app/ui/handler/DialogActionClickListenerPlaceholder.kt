package app.ui.handler

import android.view.View
import com.galdalio.clash.act.SplashActivity
import com.galdalio.clash.view.dialog.RxDialogSureCancel

// placeholder: completed by issue 12 — the first-commit DialogActionClickListener.kt (all its
// actions) stays on the exclusion list until the classes of its other actions exist; when it comes
// off, delete this file. Only action 1 (the splash's permission dialog) is served here.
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
        }
    }
}
