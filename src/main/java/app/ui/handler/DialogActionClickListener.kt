/*
 * Routes one click to a handler chosen by the integer action, with target and extra carrying the
 * objects that branch needs. Each action expects a fixed pair of types and casts without checks,
 * so the wrong pair throws ClassCastException when the view is clicked. Actions 0 and 2 replace
 * the current dialog with a band-choice dialog. Actions 4 and 5 stop a connection and report it
 * through a view model. Actions 6 to 8 forward list clicks to adapter listeners. Any other value,
 * negative ones included, goes to the else branch.
 */
package app.ui.handler

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.pelvarel.vpn.common.log.Log
import com.tencent.mmkv.MMKV
import com.galdalio.clash.act.NewMainActivity
import com.galdalio.clash.act.SplashActivity
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.act.ZFBTXActivity
import com.galdalio.clash.act.ZFBTXAtyVM
import com.galdalio.clash.fragment.NewAccFragment
import com.galdalio.clash.fragment.home.BandClickListener
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.net.http.entity.Activity_
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.adapter.GetActivityAdapter
import com.galdalio.clash.view.adapter.InstallApplicationAdapter
import com.galdalio.clash.view.adapter.LanguageAdapter
import com.galdalio.clash.view.dialog.DialogAppVersion
import com.galdalio.clash.view.dialog.DialogBandChoose
import com.galdalio.clash.view.dialog.RxDialogSureCancel

/**
 * DialogActionClickListener - 对话框按钮点击Lambda
 *
 *   0:   绑定对话框(NewMain)
 *   1:   SplashActivity exit
 *   2:   绑定对话框(UIMain variant)
 *   3:   ZFBTX submit
 *   4:   NewAcc stop
 *   5:   Home stop
 *   7-8: 通用 list item click
 */
class DialogActionClickListener(
    val action: Int,
    val target: Any?,
    val extra: Any?
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            // The new DialogBandChoose is shown before the calling MaterialDialog is dismissed;
            // action 2 does the same with a UIMainActivity as target.
            0 -> {
                val act = target as NewMainActivity
                val dialog = extra as MaterialDialog
                val dialogBandChoose = DialogBandChoose(act)
                dialogBandChoose.setOnBandClickListener(BandClickListener(act))
                dialogBandChoose.show()
                dialog.dismiss()
            }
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
                dialogBandChoose.setOnBandClickListener(BandClickListener(act))
                dialogBandChoose.show()
                dialog.dismiss()
            }
            // Fields are read from the inputs and written to the activity before validation, so
            // cachedAccount and txAmount hold the typed values even when a check returns early
            // with a warning toast.
            3 -> {
                val act = target as ZFBTXActivity
                val vm = extra as ZFBTXAtyVM
                act.cachedAccount = act.accountInput.text.trim().toString()
                act.txAmount = act.amountInput.text.trim().toString()
                // The trimmed account must have at least 3 characters, so "ab" is rejected and
                // "abc" passes.
                if (act.cachedAccount.isEmpty() || act.cachedAccount.length < 3) {
                    RxToast.warning("请输入有效的支付宝账号")
                    return
                }
                if (!act.isNumber(act.txAmount)) {
                    RxToast.warning("请输入有效的金额")
                    return
                }
                if (act.rewardTotalAmount.isEmpty()) {
                    RxToast.warning("未能获取到可提现金额，请重试")
                    return
                }
                // The amounts are compared as parsed floats: "50" against an available "30.5" is
                // rejected, and "30" passes.
                if (act.txAmount.toFloat() > act.rewardTotalAmount.toFloat()) {
                    RxToast.warning("已超过可提现金额")
                    return
                }
                // The view model request is sent only when a username is stored under
                // remember_username.
                act.isSubmitting = true
                val userName = MMKV.defaultMMKV().decodeString("remember_username")
                if (userName != null) {
                    vm.appDataInfo(userName)
                }
            }
            // The activity's upload timer is stopped only while the fragment is attached, because
            // fragment.activity is null otherwise.
            4 -> {
                val fragment = target as NewAccFragment
                val dialog = extra as RxDialogSureCancel
                if (fragment.activity != null) {
                    (fragment.activity as NewMainActivity).stopUploadTimer()
                }
                fragment.stopClash()
                dialog.cancel()
                Log.d("NewAccFragment  connectId：：：" + fragment.connectId)
                // A connectId of -1 skips the stop-status report, so only a set id is sent to the
                // view model.
                if (fragment.connectId != -1) {
                    fragment.accelerateViewModel.appStopStatus(fragment.connectId)
                }
            }
            // Same stop sequence as action 4, but the timer is on the fragment itself and the
            // dialog is cancelled last.
            5 -> {
                val fragment = target as HomeFragment
                val dialog = extra as RxDialogSureCancel
                fragment.stopUploadTimer()
                fragment.stopClash()
                Log.d("NewAccFragment  connectId：：：" + fragment.connectId)
                if (fragment.connectId != -1) {
                    fragment.mainAtyVM.appStopStatus(fragment.connectId)
                }
                dialog.cancel()
            }
            6 -> {
                val adapter = target as GetActivityAdapter
                val activity = extra as Activity_
                adapter.itemChildClickListener.onMyItemChildClickListener(activity)
            }
            7 -> {
                val adapter = target as InstallApplicationAdapter
                val holder = extra as InstallApplicationAdapter.InstallApplicationViewHolder
                // When no itemClickListener is set, nothing happens; adapterPosition can be
                // RecyclerView.NO_POSITION if the holder is no longer bound.
                adapter.itemClickListener?.onItemClick(adapter.items, holder.adapterPosition)
            }
            8 -> {
                val adapter = target as LanguageAdapter
                val holder = extra as LanguageAdapter.LanguageAdapterViewHolder
                adapter.itemClickListener?.onItemClick(adapter.items, holder.adapterPosition)
            }
            else -> {
                // Here target may be null: the dialog is dismissed in every case, and
                // listener.cancel runs only when a listener was passed.
                val dialog = extra as DialogAppVersion
                val listener = target as DialogAppVersion.OnClickListener?
                listener?.cancel()
                dialog.dismiss()
            }
        }
    }
}
