/*
 * Wraps LossPreventionActivity.saveImage as a suspend block that launch can take.
 */
package app.ui.handler

import com.galdalio.clash.act.LossPreventionActivity
import kotlinx.coroutines.CoroutineScope

/**
 * 保存图片的任务
 */
class SaveImageTask(
    private val activity: LossPreventionActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.saveImage()
    }
}
