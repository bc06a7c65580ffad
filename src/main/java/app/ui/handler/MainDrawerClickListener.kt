/*
 * Handles taps on the main screen's side drawer and related controls, choosing behaviour by the
 * action fixed at construction. Most branches open another screen with an explicit Intent or show
 * a dialog, then close activity.drawer. Actions 2, 6, 7, 8, 14 and 15 leave the drawer state to
 * other code or change it themselves. Any unmatched action value behaves like action 0.
 */
package app.ui.handler

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.view.GravityCompat
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.ActivityActivity
import com.galdalio.clash.act.LossPreventionActivity
import com.galdalio.clash.act.MyPointCardActivity
import com.galdalio.clash.act.NewMainActivity
import com.galdalio.clash.act.SettingActivity
import com.galdalio.clash.act.ShareActivity
import com.galdalio.clash.act.ZFBTXActivity
import com.galdalio.clash.fragment.home.BandClickListener
import com.galdalio.clash.fragment.setting.NoticeReadCallback
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.view.dialog.DialogBandChoose
import com.galdalio.clash.view.dialog.DialogNotice
import com.galdalio.clash.webview.BZYWebViewKeFu

/**
 * MainDrawerClickListener - 主页侧边栏点击事件处理
 */
class MainDrawerClickListener(
    val activity: NewMainActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            // The drawer is closed before navigating to the recharge web page.
            0 -> {
                activity.drawer.close()
                activity.goBackupRechargeWeb()
            }
            1 -> {
                // MMKV returns the given default text when have_read is absent, so the non-null
                // assertion holds whenever a default is supplied.
                val message = MMKV.defaultMMKV().decodeString("have_read", "暂无新通知")!!
                val readList = CommonUtils.getMmkvString("have_download_read", "")
                // The dialog receives both the stored message and the read-list string. The drawer
                // closes only after the dialog is shown.
                val dialogNotice = DialogNotice(activity, message, readList)
                dialogNotice.setOnReadClickListener(NoticeReadCallback(dialogNotice))
                dialogNotice.show()
                activity.drawer.close()
            }
            2 -> {
                val username = MMKV.defaultMMKV().decodeString("remember_username")
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // username is null when no username was remembered under this key.
                val clip = ClipData.newPlainText("text", username)
                clipboard.setPrimaryClip(clip)
                CommonUtils.showToast(activity.getResources(), "getString(...)", R.string.CopyToClipboard)
            }
            3 -> {
                activity.startActivity(Intent(activity, ShareActivity::class.java))
                activity.drawer.close()
            }
            4 -> {
                activity.startActivity(Intent(activity, SettingActivity::class.java))
                activity.drawer.close()
            }
            5 -> {
                activity.startActivity(Intent(activity, MyPointCardActivity::class.java))
                activity.drawer.close()
            }
            6 -> {
                activity.mainAtyVM.vipSign()
            }
            7 -> {
                // Actions 7 and 8 both open ActivityActivity using the application context from
                // CommonUtils.getApp(), and neither closes the drawer.
                activity.startActivity(Intent(CommonUtils.getApp(), ActivityActivity::class.java))
            }
            8 -> {
                activity.startActivity(Intent(CommonUtils.getApp(), ActivityActivity::class.java))
            }
            9 -> {
                val dialogBandChoose = DialogBandChoose(activity)
                dialogBandChoose.setOnBandClickListener(BandClickListener(activity))
                dialogBandChoose.show()
                activity.drawer.close()
            }
            10 -> {
                activity.startActivity(Intent(activity, ZFBTXActivity::class.java))
                activity.drawer.close()
            }
            11 -> {
                Uri.parse("https://t.me/example_channel")
                // An implicit ACTION_VIEW intent lets the system pick a handler for the link. If
                // no app can handle it, startActivity throws ActivityNotFoundException.
                val telegramIntent = Intent(Intent.ACTION_VIEW)
                telegramIntent.data = Uri.parse("https://t.me/example_support")
                activity.startActivity(telegramIntent)
                activity.drawer.close()
            }
            12 -> {
                activity.startActivity(Intent(activity, BZYWebViewKeFu::class.java))
                activity.drawer.close()
            }
            13 -> {
                activity.startActivity(Intent(activity, LossPreventionActivity::class.java))
                activity.drawer.close()
            }
            14 -> {
                // Acts as a menu or back control: from any page other than the first, the icon
                // resets and the pager scrolls smoothly to page 0. For example, a first tap on
                // page 2 goes to page 0, and the next tap opens the drawer from the start edge.
                if (activity.containerVP.currentItem != 0) {
                    activity.iv_slider.setImageResource(R.drawable.ic_s_menu)
                    activity.containerVP.setCurrentItem(0, true)
                } else {
                    activity.drawer.openDrawer(GravityCompat.START)
                }

            }
            15 ->{
                // beforeFinish is called while the activity is still alive, before finish tears it
                // down.
                activity.beforeFinish()
                activity.finish()
            }
            else -> {
                // Same behaviour as action 0, so unexpected action values still lead to the
                // recharge web page.
                activity.drawer.close()
                activity.goBackupRechargeWeb()
            }
        }
    }
}
