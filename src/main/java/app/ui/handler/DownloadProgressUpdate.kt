/*
 * Shows download progress by setting the bar's value and writing the localized download label
 * followed by the percentage.
 */
package app.ui.handler

import android.widget.ProgressBar
import android.widget.TextView
import com.galdalio.clash.R
import com.galdalio.clash.act.SplashActivity

suspend fun downloadProgressUpdate(
    progressBar: ProgressBar,
    progress: Int,
    progressText: TextView,
    activity: SplashActivity,
) {
    progressBar.progress = progress
    // For progress 42, this yields the download string immediately followed by "42%".
    val progressMessage = activity.resources.getString(R.string.download) + progress + "%"
    progressText.text = progressMessage
}
