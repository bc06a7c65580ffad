/*
 * Shows one fixed download percentage on a progress bar and a label. The label joins the localized
 * download text with the number and "%", so 42 ends in "42%".
 */
package app.ui.handler

import android.widget.ProgressBar
import android.widget.TextView
import com.galdalio.clash.R
import com.galdalio.clash.act.NewMainActivity

class DownloadProgressUpdater(
    private val progressBar: ProgressBar,
    private val progress: Int,
    private val textView: TextView,
    private val activity: NewMainActivity
) {
    fun update() {
        progressBar.progress = progress
        textView.text = "${activity.resources.getString(R.string.download)}$progress%"
    }
}
