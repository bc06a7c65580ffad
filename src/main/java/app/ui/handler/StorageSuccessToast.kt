/*
 * Shows a short toast with the StorageSuccessful string, shaped as a suspend CoroutineScope block
 * so SaveScreenshotTask can pass it to MainScope().launch.
 */
package app.ui.handler

import android.widget.Toast
import com.galdalio.clash.R
import com.galdalio.clash.act.LossPreventionActivity
import kotlinx.coroutines.CoroutineScope

/**
 * 保存成功的提示
 */
class StorageSuccessToast(
    private val activity: LossPreventionActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(
            activity,
            activity.resources.getString(R.string.StorageSuccessful),
            Toast.LENGTH_SHORT
        ).show()
    }
}
