package app.ui.handler

import com.galdalio.clash.act.LossPreventionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The save button's work: saving the image runs off the main thread.
 */
class LossPreventionClickTask(
    private val activity: LossPreventionActivity
) {
    suspend fun run() {
        withContext(Dispatchers.IO, SaveImageTask(activity))
    }
}
