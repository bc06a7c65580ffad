/*
 * Handles clicks on the setting screen, with the action code fixed when the listener is built, so
 * each view gets its own instance. onClick branches on that code to open pages, copy the
 * remembered username, repair nodes, upload crash logs, switch language or open a support link.
 * Most branches only build an Intent and start it from the fragment. Others call back into
 * SettingFragment (clearUserInfo, showLoading, hideLoading, launch) or its mainAtyVM view model.
 * Shared state is read from, or removed from, the default MMKV store under string keys, and from
 * static fields on UIMainActivity.
 */
package app.setting

import app.callback.HostFallbackCallback
import com.galdalio.clash.util.CommonUtils
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.AgreementAndPrivacyActivity
import com.galdalio.clash.act.ChangePwdActivity
import com.galdalio.clash.act.LossPreventionActivity
import com.galdalio.clash.act.ShareActivity
import com.galdalio.clash.act.SplashHelper
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.entity.LanguageInfoEntity
import com.galdalio.clash.fragment.setting.SettingFragmentPermissionCallback
import com.galdalio.clash.fragment.setting.NoticeReadCallback
import com.galdalio.clash.fragment.setting.SettingFragment
import com.galdalio.clash.fragment.setting.ShowBottomDialogCallback
import com.galdalio.clash.util.DataUtils
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.adapter.LanguageAdapter
import com.galdalio.clash.view.dialog.DialogNotice
import com.galdalio.clash.webview.BZYWebViewKeFu
import app.ui.handler.DismissDialogClickListener
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 设置页通用点击监听器
 * 将action参数化，通过when分支处理不同的点击事件
 */
class SettingClickListener(
    private val fragment: SettingFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any code outside 0 to 17 reaches the else branch at the end, which opens the support
        // chat link.
        when (action) {
            0 -> {
                //去官网
                val uri = Uri.parse("https://official.example/")
                // ACTION_VIEW with an https URI lets the system choose an app that can show the
                // page.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(uri)
                fragment.startActivity(intent)
            }

            1 -> {
                // Action 10 makes this same call, so both codes clear user info the same way.
                fragment.clearUserInfo()
            }

            2 -> {
                // decodeString returns null when nothing is stored under this key, and that null
                // is passed on unchanged into the clip.
                val username = MMKV.defaultMMKV().decodeString("remember_username")
                val clipboard =
                    fragment.requireActivity().getSystemService(FragmentActivity.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("text", username)
                // setPrimaryClip replaces whatever the clipboard held before.
                clipboard.setPrimaryClip(clip)
                CommonUtils.showToast(fragment.resources, "getString(...)", R.string.CopyToClipboard)
            }

            3 -> {
                // The null check skips the call when the fragment is detached; the cast then
                // requires the host activity to be a UIMainActivity.
                if (fragment.activity != null) {
                    (fragment.activity as UIMainActivity).goBackupRechargeWeb()
                }
            }

            4 -> {
                // Because a default is supplied, a missing key yields the fallback notice text;
                // the !! throws only if null still comes back.
                val message = MMKV.defaultMMKV()
                    .decodeString("have_read", "暂无新通知")!!
                // readList falls back to an empty string when that key has no value.
                val readList = CommonUtils.getMmkvString("have_download_read", "")
                val dialogNotice =
                    DialogNotice(fragment.requireActivity(), message, readList)
                // The read callback is given the same dialog instance it is attached to.
                dialogNotice.setOnReadClickListener(
                    NoticeReadCallback(
                        dialogNotice
                    )
                )
                dialogNotice.show()
            }

            5 -> {
                val userIntent = Intent(
                    fragment.requireActivity(),
                    AgreementAndPrivacyActivity::class.java
                )
                // Actions 5 and 6 start the same activity and differ only in this agreement extra:
                // user_agreement here, privacy_agreement below.
                userIntent.putExtra("agreement", "user_agreement")
                fragment.startActivity(userIntent)
            }

            6 -> {
                val privacyIntent = Intent(
                    fragment.requireActivity(),
                    AgreementAndPrivacyActivity::class.java
                )
                privacyIntent.putExtra("agreement", "privacy_agreement")
                fragment.startActivity(privacyIntent)
            }

            7 -> {
                val shareIntent = Intent(fragment.requireActivity(), ShareActivity::class.java)
                fragment.startActivity(shareIntent)
            }

            8 -> {
                val customerIntent =
                    Intent(fragment.requireActivity(), BZYWebViewKeFu::class.java)
                fragment.startActivity(customerIntent)
            }

            9 -> {
                fragment.startActivity(Intent(fragment.requireActivity(), LossPreventionActivity::class.java))
            }

            10 -> {
                fragment.clearUserInfo()
            }

            11 -> {
                // Same steps as action 2: the remembered username, possibly null, is copied to the
                // clipboard.
                val username = MMKV.defaultMMKV().decodeString("remember_username")
                val clipboard =
                    fragment.requireActivity().getSystemService(FragmentActivity.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("text", username)
                clipboard.setPrimaryClip(clip)
                CommonUtils.showToast(fragment.resources, "getString(...)", R.string.CopyToClipboard)
            }

            12 -> {
                val changePwd = Intent(fragment.requireActivity(), ChangePwdActivity::class.java)
                fragment.startActivity(changePwd)
            }

            13 -> {
                //修复节点
                if (fragment.isVpnExpired()) {
                    CommonUtils.showToast(fragment.resources, "getString(...)", R.string.AccountExpired)
                } else {
                    // TextUtils.isEmpty is true for both null and "", so a missing subUrl and an
                    // empty one both get the tooFast message.
                    if (TextUtils.isEmpty(UIMainActivity.subUrl)) {
                        val tooFastMessage = fragment.resources.getString(R.string.tooFast)
                        RxToast.success(tooFastMessage)
                    } else {
                        // These three keys are removed before the refresh, so the refresh does not
                        // see their earlier values; removing a key that is absent has no effect.
                        MMKV.defaultMMKV().removeValueForKey("node_select_name_key")
                        MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
                        MMKV.defaultMMKV().removeValueForKey("PROFILE_SUB_URL")
                        val title = fragment.resources.getString(R.string.UnderRepair)
                        // The loading dialog is shown on the click thread, before the background
                        // work starts.
                        fragment.showLoading(title, fragment.requireActivity())
                        // The fragment itself serves as the coroutine scope, and the refresh runs
                        // on Dispatchers.IO, off the click thread.
                        fragment.launch(Dispatchers.IO) {
                            refreshSubscription(fragment)
                        }
                    }
                }
            }

            14 -> {
                // Action 14 only forwards the click to the view model's vipSign.
                fragment.mainAtyVM.vipSign()
            }

            15 -> {
                // On API 30 (VERSION_CODES.R) and above, all-files access is checked with
                // Environment.isExternalStorageManager. Below that, XXPermissions requests the
                // storage permissions at runtime instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        val title1 = fragment.resources.getString(R.string.UploadingInProgress)
                        fragment.showLoading(title1, fragment.requireActivity())
                        val externalFilesDir =
                            fragment.requireActivity().getExternalFilesDir("CrashLog")
                        if (null != externalFilesDir) {
                            val allFilePath =
                                DataUtils.getAllFilePath(externalFilesDir.path)
                            // When crash logs exist, this branch leaves the loading dialog open
                            // and asks the view model for upload parameters. With no files, it
                            // hides the dialog and reports that there are no logs.
                            if (allFilePath.isNotEmpty()) {
                                fragment.mainAtyVM.getUploadParameters()
                            } else {
                                Log.i("checkPermission", "allFilePath is empty")
                                fragment.hideLoading()
                                CommonUtils.showToast(fragment.resources, "getString(...)", R.string.NoErrorLogs)
                            }
                        } else {
                            fragment.hideLoading()
                            CommonUtils.showErrorToast(fragment.resources, "getString(...)", R.string.NoErrorLogs)
                        }
                    } else {
                        // Without all-files access, this opens the system settings page where the
                        // user can grant it; no upload starts.
                        fragment.startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                        fragment.hideLoading()
                    }


                } else {
                    // The storage group and the manage-external-storage permission are requested
                    // together, and the result goes to SettingFragmentPermissionCallback.
                    XXPermissions.with(fragment)
                        .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                        .permission(Permission.Group.STORAGE)
                        .request(SettingFragmentPermissionCallback(fragment))
                }
            }

            16 -> {
                try {
                    // Only exceptions thrown while building the helper or starting
                    // getHostWithFallback are caught here; the callback receives the code 21
                    // unchanged.
                    val splashHelper = SplashHelper(fragment.mainAtyVM)
                    splashHelper.getHostWithFallback(
                        HostFallbackCallback(
                            fragment,
                            21
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            17 -> {
                // A null or empty languageInfo means no language was stored, so the list is built
                // from the system locale instead.
                val languageStr = MMKV.defaultMMKV().decodeString("languageInfo", "")
                val languageList: ArrayList<LanguageInfoEntity> = ArrayList()
                if (languageStr == null || languageStr.isEmpty()) {
                    val config = fragment.resources.configuration
                    // For example, locale zh_HK marks traditional Chinese as current, en_US marks
                    // English, and anything else, such as zh_CN or fr_FR, marks simplified
                    // Chinese.
                    val lang = config.locale.language
                    val country = config.locale.country
                    if (lang.equals("en")) {
                        // Every list holds the same three ids, 1 to 3, in the same order. Only the
                        // subtitle text changes, and only the entry for the current language gets
                        // true.
                        val languageInfoEntity1 = LanguageInfoEntity(1, "中文简体", "Chinese CN", false)
                        val languageInfoEntity2 =
                            LanguageInfoEntity(2, "中文繁体", "Traditional Chinese(Hong Kong)", false)
                        val languageInfoEntity3 =
                            LanguageInfoEntity(3, "English", "Current language", true)
                        languageList.add(languageInfoEntity1)
                        languageList.add(languageInfoEntity2)
                        languageList.add(languageInfoEntity3)
                    } else if (lang.equals("zh") && country.equals("HK")) {
                        val languageInfoEntity1 = LanguageInfoEntity(1, "中文简体", "中文簡體", false)
                        val languageInfoEntity2 = LanguageInfoEntity(2, "中文繁体", "當前語言", true)
                        val languageInfoEntity3 = LanguageInfoEntity(3, "English", "英语", false)
                        languageList.add(languageInfoEntity1)
                        languageList.add(languageInfoEntity2)
                        languageList.add(languageInfoEntity3)
                    } else {
                        val languageInfoEntity1 = LanguageInfoEntity(1, "中文简体", "当前语言", true)
                        val languageInfoEntity2 = LanguageInfoEntity(2, "中文繁体", "中文繁体", false)
                        val languageInfoEntity3 = LanguageInfoEntity(3, "English", "英文", false)
                        languageList.add(languageInfoEntity1)
                        languageList.add(languageInfoEntity2)
                        languageList.add(languageInfoEntity3)
                    }
                } else {
                    // A stored value other than these three strings leaves languageList empty, so
                    // the sheet opens with no rows.
                    when (languageStr) {
                        "Chinese-HK" -> {
                            val languageInfoEntity1 = LanguageInfoEntity(1, "中文简体", "中文簡體", false)
                            val languageInfoEntity2 = LanguageInfoEntity(2, "中文繁体", "當前語言", true)
                            val languageInfoEntity3 = LanguageInfoEntity(3, "English", "英语", false)
                            languageList.add(languageInfoEntity1)
                            languageList.add(languageInfoEntity2)
                            languageList.add(languageInfoEntity3)
                        }

                        "Chinese-CN" -> {
                            val languageInfoEntity1 = LanguageInfoEntity(1, "中文简体", "当前语言", true)
                            val languageInfoEntity2 = LanguageInfoEntity(2, "中文繁体", "中文繁体", false)
                            val languageInfoEntity3 = LanguageInfoEntity(3, "English", "英文", false)
                            languageList.add(languageInfoEntity1)
                            languageList.add(languageInfoEntity2)
                            languageList.add(languageInfoEntity3)
                        }

                        "English" -> {
                            val languageInfoEntity1 = LanguageInfoEntity(1, "中文简体", "Chinese-CN", false)
                            val languageInfoEntity2 =
                                LanguageInfoEntity(2, "中文繁体", "Traditional Chinese(Hong Kong)", false)
                            val languageInfoEntity3 =
                                LanguageInfoEntity(3, "English", "Current language", true)
                            languageList.add(languageInfoEntity1)
                            languageList.add(languageInfoEntity2)
                            languageList.add(languageInfoEntity3)
                        }
                    }
                }
                // The sheet is shown before its list is filled. The RecyclerView is then looked up
                // on the dialog, so it must come after setContentView.
                val dialog =
                    BottomSheetDialog(fragment.requireActivity(), R.style.BottomSheetDialog)
                val view: View = View.inflate(fragment.requireActivity(), R.layout.language_switching_layout, null)
                dialog.setContentView(view)
                dialog.show()
                val imageView: View = view.findViewById(R.id.IVClose)
                // Tapping the close icon dismisses this same bottom sheet through
                // DismissDialogClickListener with code 1.
                imageView.setOnClickListener(DismissDialogClickListener(dialog, 1))
                // The !! throws if the inflated layout has no RvLanguage view.
                val recyclerView: RecyclerView = dialog.findViewById<RecyclerView>(R.id.RvLanguage)!!
                recyclerView.layoutManager = LinearLayoutManager(fragment.requireActivity())
                val languageAdapter = LanguageAdapter()
                // The adapter receives the list built above together with the activity.
                languageAdapter.notifyAdapter(languageList, fragment.requireActivity())
                recyclerView.adapter = languageAdapter
                val configuration = fragment.resources.configuration
                // Picking a language is handled by ShowBottomDialogCallback, which gets the
                // current configuration, the fragment and this dialog.
                languageAdapter.setListener(ShowBottomDialogCallback(configuration, fragment, dialog))
            }

            else -> {
                Uri.parse("https://t.me/example_channel")
                // The intent opens the support link in an app chosen by the system.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse("https://t.me/example_support"))
                fragment.startActivity(intent)
            }
        }
    }
}
