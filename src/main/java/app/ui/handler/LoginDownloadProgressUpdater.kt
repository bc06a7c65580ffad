/*
 * Puts a download progress value on a ProgressBar and into text made of the download string
 * followed by the value and a percent sign. For example, progress 42 makes the text end in 42%.
 */
package app.ui.handler

import android.widget.ProgressBar
import android.widget.TextView
import com.galdalio.clash.R
import com.galdalio.clash.act.LoginActivity

/**
 * 下载进度更新
 */
class LoginDownloadProgressUpdater(
    private val progressBar: ProgressBar,
    private val progress: Int,
    private val textView: TextView,
    private val activity: LoginActivity
) {

    fun update() {
        progressBar.progress = progress
        textView.text =
            "${activity.resources.getString(R.string.download)}$progress%"
    }
}
