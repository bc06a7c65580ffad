package com.galdalio.clash.fragment.setting

import android.content.res.Configuration
import com.galdalio.clash.entity.LanguageInfoEntity
import com.galdalio.clash.view.adapter.LanguageAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelvarel.vpn.common.log.Log
import java.util.Locale

/**
 * A language picked in the language dialog: entry 1 simplified Chinese, 2 traditional Chinese
 * (Hong Kong), 3 English. Picking the current language only closes the dialog; another one is
 * saved and applied by [SettingFragment.updateActivity], which restarts the app.
 */
class ShowBottomDialogCallback(
    private val configuration: Configuration,
    private val fragment: SettingFragment,
    private val dialog: BottomSheetDialog,
) : LanguageAdapter.OnItemClickListener {
    override fun onItemClick(items: List<LanguageInfoEntity>, position: Int) {
        dialog.dismiss()
        val item = items.getOrNull(position) ?: return
        if (item.isSelected) return
        val (language, locale) = when (item.id) {
            1 -> "Chinese-CN" to Locale.CHINA
            2 -> "Chinese-HK" to Locale("zh", "HK")
            else -> "English" to Locale.ENGLISH
        }
        Log.d("language ${configuration.locale} ==> $locale")
        fragment.updateActivity(language, locale)
    }
}
