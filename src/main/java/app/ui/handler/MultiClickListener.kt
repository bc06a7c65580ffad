/*
 * Routes a click by an integer type, casting the untyped target to the class that type expects.
 * Most types close or back out of the target screen, and type 4 checks a point-card number before
 * recharging. Types 5, 7 and any unlisted value treat the target as a DialogNotice. A target of
 * the wrong class for its type fails the cast with ClassCastException.
 */
package app.ui.handler

import android.view.View
import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.act.ActivityActivity
import com.galdalio.clash.act.BandPhoneActivity
import com.galdalio.clash.act.ChangePwdActivity
import com.galdalio.clash.act.ExpensesRecordActivity
import com.galdalio.clash.act.MyPointCardActivity
import com.galdalio.clash.base.BaseNotTitleActivity
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.DialogNotice
import com.galdalio.clash.webview.BZYWebViewKeFu
import com.galdalio.clash.webview.BZYWebViewNormal

/**
 * 按 type 分发到不同目标的点击监听
 */
class MultiClickListener(
    private val target: Any,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val activity = target as ActivityActivity
                activity.finish()
            }
            1 -> {
                val activity = target as BandPhoneActivity
                activity.finish()
            }
            2 -> {
                val activity = target as ChangePwdActivity
                activity.finish()
            }
            3 -> {
                val activity = target as ExpensesRecordActivity
                activity.finish()
            }
            4 -> {
                (target as MyPointCardActivity).apply {
                    // A null input or null text ends the click with no message; otherwise the
                    // trimmed text is checked.
                    cardInput?.text?.toString()?.trim()?.run {
                        if (isEmpty()) {
                            RxToast.warning("请输入点卡卡号")
                        } else {
                            // Exactly 16 ASCII letters or digits pass, e.g. "ab12CD34ef56GH78"; 15
                            // characters or one hyphen fail.
                            if (!matches(Regex("^[a-z0-9A-Z]{16}$"))) {
                                RxToast.warning("您输入点卡卡号有误，请查证后输入！")
                            } else {
                                pointCardVM.rechargePointCard(this)
                            }
                        }
                    }
                }
            }
            6 -> {
                (target as BaseNotTitleActivity).apply {
                    // 回退
                    Log.d("backIV")
                    onBackPressed()
                }
            }
            8 -> {
                (target as BZYWebViewKeFu).finish()
            }
            9 -> {
                (target as BZYWebViewNormal).apply {
                    Log.d("canGoBack==>" + webView.canGoBack())
                    // The web view's own history is unwound first; the screen closes only when
                    // there is no page left to go back to.
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        finish()
                    }
                }
            }
            else -> {
                (target as DialogNotice).apply {
                    // With no read listener set, the click does nothing.
                    onReadClickListener?.onReadClick()
                }
            }
        }
    }
}
