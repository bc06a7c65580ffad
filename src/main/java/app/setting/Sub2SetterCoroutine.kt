/*
 * Hands the result to the fragment's setSub2; a null result throws.
 */
package app.setting

import com.galdalio.clash.fragment.setting.SettingFragment

/**
 * 协程：将 sub2 设置到 [SettingFragment]
 */
suspend fun sub2SetterCoroutine(fragment: SettingFragment, result: String?) = fragment.run {
    setSub2(result!!)
}
