/*
 * Fills the home fragment's expiration label. When checkExpire reports expiry it shows an expired
 * message in red. Otherwise it formats the stored validity timestamp in the chosen language's
 * pattern and shows it in blue.
 */
package app.home

import android.os.Build
import androidx.core.content.ContextCompat
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.fragment.home.HomeFragment
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale

fun updateExpirationText(fragment: HomeFragment) {
    val tvText: String

    if (fragment.checkExpire()) {
        if (fragment.isAdded) {
             tvText = fragment.resources.getString(R.string.AccountExpired)

            fragment.context?.let {
                fragment.tvExpirationTime.setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.red
                    )
                )
            }
        } else {
             // The account has expired but the fragment is detached, so its resources are not
             // read; a placeholder is shown and the colour is left unchanged.
             tvText = "--"
        }
    } else {
        val vpnValidPeriod = MMKV.defaultMMKV().decodeLong("vpn_valid_period")
        val currentLanguage = MMKV.defaultMMKV().decodeString("languageInfo", "")
        var isEnglish = false

        // An empty saved language falls back to the device locale; only the locale code en or the
        // saved value English selects the English pattern.
        if (currentLanguage.isNullOrEmpty()) {
            if (fragment.resources!!.configuration.locale.language == "en") {
                isEnglish = true
            }
        } else {
            if (currentLanguage == "English") {
                isEnglish = true
            }
        }

        // Both SDK branches build the same formatter; the non-English one uses the default locale,
        // and the stored long is formatted as epoch milliseconds.
        val dateFormat: Format = if (isEnglish) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
            else SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm")
            else SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm")
        }
        tvText = dateFormat.format(vpnValidPeriod)

        fragment.context?.let {
            fragment.tvExpirationTime.setTextColor(
                ContextCompat.getColor(
                    it,
                    R.color.blue_0136CB
                )
            )
        }
    }

    // This runs on every path, so the text is always replaced even when a null context left the
    // colour unset.
    fragment.tvExpirationTime.setText(tvText)
}
