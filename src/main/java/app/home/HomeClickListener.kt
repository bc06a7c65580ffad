/*
 * Routes home-screen taps to an action chosen by the integer given at construction, so one class
 * serves many views. That code can open the node picker, the support page, the band dialog, the
 * connection-mode screen, the login check, the activity page or the recharge flow, or it can start
 * or stop the VPN. Expiry is checked before node selection and before starting. An expired account
 * gets a non-cancelable recharge dialog whose button is wired to RechargeClickListener. The node
 * and mode screens report back to the fragment under their request codes.
 */
package app.home

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import app.actions.DialogCancelListener
import app.ui.handler.DialogActionClickListener
import com.galdalio.clash.R
import com.galdalio.clash.act.ActivityActivity
import com.galdalio.clash.act.ChangeNodeActivity
import com.galdalio.clash.act.ConnectionModeActivity
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.fragment.home.BandClickListener
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.view.dialog.DialogBandChoose
import com.galdalio.clash.view.dialog.RxDialogSureCancel
import com.galdalio.clash.webview.BZYWebViewKeFu

/**
 * 首页点击事件处理
 */
class HomeClickListener(private val fragment: HomeFragment, private val action: Int) :
    View.OnClickListener {

    /**
     * The clicked view is ignored; the behaviour depends only on action.
     */
    override fun onClick(v: View?) {
        when(action) {
            0 -> {
                // 选择节点
                if (HomeFragment.isVpnExpired()) {
                    // 已过期，弹出充值对话框
                    if (fragment.isAdded) {
                        val dialog: MaterialDialog =
                            MaterialDialog(fragment.requireContext()).apply {
                                // It is not cancelable, so the user leaves through the layout's
                                // button, where type 1 opens recharge and dismisses the dialog.
                                cancelable(false)
                                cornerRadius(res = R.dimen.dp_10)
                                customView(R.layout.expired_recharge__layout, noVerticalPadding = true)
                            }
                        val contentView = dialog.getCustomView()
                        val tvJiXu = contentView.findViewById<TextView>(R.id.tv_pay_finish)
                        tvJiXu.setOnClickListener(RechargeClickListener(fragment, dialog, 1))

                        dialog.show()
                    }
                } else {
                    val intent = Intent(CommonUtils.getApp(), ChangeNodeActivity::class.java)
                    // The current node and running state are sent only when a node uuid is known;
                    // otherwise the picker gets neither extra.
                    if (!TextUtils.isEmpty(UIMainActivity.newUuid)) {
                        intent.putExtra("current_node", UIMainActivity.newUuid)
                        intent.putExtra("vpn_is_runing", HomeFragment.clashRunning)
                    }
                    // Request code 2 lets the fragment's result handling recognise the node
                    // picker.
                    fragment.startActivityForResult(intent, 2)
                }
            }

            1 -> {
                // 客服
                fragment.startActivity(Intent(fragment.requireActivity(), BZYWebViewKeFu::class.java))
            }

            2 -> {
                // Band频段选择
                val dialog = DialogBandChoose(fragment.requireActivity())

                dialog.setOnBandClickListener(BandClickListener(fragment))
                dialog.show()
            }

            3 -> {
                // 连接模式 - 跳转连接模式页面
                val intent = Intent(fragment.activity, ConnectionModeActivity::class.java)
                fragment.startActivityForResult(intent, HomeFragment.Proxy_Mode_REQUEST_CODE)
            }

            // This proceeds only when the fragment is attached to an activity, which is then cast
            // to UIMainActivity.
            4 -> {
                // 判断是否登录了
                fragment.activity?.let {
                    (fragment.activity as UIMainActivity).goCheckLogin()
                }
            }

            // While running, a confirmation is shown first; its sure button is handed to
            // DialogActionClickListener with code 5 and the fragment.
            5 -> {
                // 开始/加速 / 停止加速的点击
                if (HomeFragment.clashRunning) {
                    // 停止
                    val dialog = RxDialogSureCancel(fragment.activity)

                    //设置对话框内容
                    if (fragment.isAdded) {
                        // When the fragment is detached, the dialog is shown without this content.
                        dialog.setContent(fragment.requireActivity().resources.getString(R.string.StopAccelerating))
                    }

                    // 设置 取消 点击事件
                    dialog.setCancelListener(DialogCancelListener(dialog, 1))
                    dialog.setSureListener(DialogActionClickListener(5, fragment, dialog))
                    dialog.show()
                } else {
                    if (HomeFragment.isVpnExpired()) {
                        // 过期了
                        if (fragment.isAdded) {
                            // Any loading indicator is hidden before the expired dialog is shown;
                            // here its button gets type 0.
                            fragment.hideLoading()
                            val dialog: MaterialDialog =
                                MaterialDialog(fragment.requireContext()).apply {
                                    cancelable(false)
                                    cornerRadius(res = R.dimen.dp_10)
                                    customView(R.layout.expired_recharge__layout, noVerticalPadding = true)
                                }
                            val contentView = dialog.getCustomView()
                            val tvJiXu = contentView.findViewById<TextView>(R.id.tv_pay_finish)
                            tvJiXu.setOnClickListener(RechargeClickListener(fragment, dialog, 0))

                            dialog.show()
                        }
                    } else {
                        val currentStr = fragment.resources.getString(R.string.Starting)
                        // The loading text appears before startClash(true), so the user sees
                        // progress while the VPN starts.
                        fragment.showLoading(currentStr, fragment.requireContext())

                        fragment.startClash(true)
                    }
                }
            }

            6 -> {
                // 活动跳转
                val intent = Intent(CommonUtils.getApp(), ActivityActivity::class.java)
                fragment.startActivity(intent)
            }

            else -> {
                // Any action code outside 0 to 6 opens the recharge flow.
                fragment.goBackupRecharge()
            }
        }
    }
}
