/*
 * Shows a short toast with the SaveFileError string, shaped as a suspend block so it can be passed
 * to launch.
 */
package app.ui.handler

import android.widget.Toast
import com.galdalio.clash.R
import com.galdalio.clash.act.LossPreventionActivity
import kotlinx.coroutines.CoroutineScope

/**
 * 保存文件失败的提示
 */
class SaveFailureToast(
    private val activity: LossPreventionActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(
            activity,
            activity.resources.getString(R.string.SaveFileError),
            Toast.LENGTH_SHORT
        ).show()
    }
}
