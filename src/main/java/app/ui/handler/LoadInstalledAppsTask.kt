/*
 * Builds the InstallApplicationActivity app list from the launcher packages and marks the ones
 * saved earlier as JSON in MMKV under appSettingInfo. When saved data exists, it fills the
 * saved-package set, flags matching entries, sets the counts and sets the select-all header state.
 * Without saved data the list is shown with nothing chosen. In both cases it ends by posting
 * UiRefreshRunnable with argument 4 to the UI thread.
 */
package app.ui.handler

import android.util.Log
import app.ui.runnable.UiRefreshRunnable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.InstallApplicationActivity
import com.galdalio.clash.entity.AppInfoEntity

class LoadInstalledAppsTask (
    private val activity: InstallApplicationActivity
) {

    fun load() {
        /*
         * 根据缓存设置界面需要选择的app包名
         */
        val savedAppInfo: String = MMKV.defaultMMKV().decodeString("appSettingInfo", "")?:""
        // The elvis fallback turns a null decode into an empty string, so a missing key and an
        // empty value both take the no-saved-data branch.
        if (savedAppInfo.isNotEmpty()) {
            activity.savedApps =
                Gson().fromJson<Any>(
                    MMKV.defaultMMKV().decodeString("appSettingInfo"),
                    object : TypeToken<MutableList<AppInfoEntity>>() {}.type
                ) as MutableList<AppInfoEntity>

            for (info in activity.savedApps) {
                // 已经保存的app
                activity.saveAppPackageSet.add(info.packageName)
            }
            val allLauncherIconPackages = activity.getAllLauncherIconPackages(activity)
            // The launcher list is reversed in place before marking and display, and both branches
            // use the same order.
            allLauncherIconPackages.reverse()

            for (info in allLauncherIconPackages) {
                for (saved in activity.savedApps) {
                    // An entry counts as chosen only when both its package name and its label
                    // match a saved entry, so an app whose label has changed stays unchosen.
                    if (info.packageName == saved.packageName && info.label == saved.label) {
                        // 选择过的应用
                        info.choose = true
                    }
                }
            }

            // selectedCount comes from the size of the saved list, not from how many launcher
            // entries matched.
            activity.selectedCount = activity.savedApps.size


            activity.iAAdapter.notifyAdapter(allLauncherIconPackages, activity)

            Log.i(
                "levelInstall", "saveAppInfo:::${activity.savedApps.size}"
                        + ", allLauncherIconPackages::::${allLauncherIconPackages.size}"
            )

            // 如果保存的app信息和系统的一样
            if (allLauncherIconPackages.size == activity.savedApps.size && allLauncherIconPackages.all { it.choose }) {
                // Equal counts select all only when every launcher app matched a saved entry.
                activity.allSelected = true
                activity.TVChooseName.text =
                    activity.resources.getString(R.string.cancel) + activity.resources.getString(R.string.SelectAll)
                activity.tableTitleCB.setImageResource(R.drawable.ic_xianzhong)

                activity.chosenCount = activity.savedApps.size
            } else {
                // 保存的已经选择的app大于零
                if (activity.savedApps.size > 0) {
                    // This is the partial case: the plain select-all text and the other header
                    // icon are shown. If the saved JSON decodes to an empty list, the header is
                    // left unchanged.
                    activity.TVChooseName.text =
                        activity.resources.getString(R.string.SelectAll)
                    activity.tableTitleCB.setImageResource(R.drawable.ic_xianzhongjian)
                }
            }

        } else {
            val allLauncherIconPackages = activity.getAllLauncherIconPackages(activity)
            allLauncherIconPackages.reverse()

            activity.iAAdapter.notifyAdapter(allLauncherIconPackages, activity)
        }

        activity.runOnUiThread(
            UiRefreshRunnable(activity, 4)
        )
    }
}
