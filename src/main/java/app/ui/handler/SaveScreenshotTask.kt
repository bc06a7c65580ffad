/*
 * Writes the drawable shown in the activity's iv_lossper view into a new MediaStore image entry as
 * PNG. It then launches a success or failure toast on MainScope. It returns that toast Job, or
 * null when no entry, stream or image view is available.
 */
package app.ui.handler

import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.graphics.drawable.toBitmap
import com.galdalio.clash.R
import com.galdalio.clash.act.LossPreventionActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 将 iv_lossper 中的图片保存到相册的任务
 */
class SaveScreenshotTask(
    private val activity: LossPreventionActivity
) : suspend (CoroutineScope) -> Job? {
    override suspend fun invoke(scope: CoroutineScope): Job? {
        // The ContentValues are empty, so no name or type is set on the entry here.
        val uri = activity.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues()
        ) ?: run {
            Toast.makeText(
                activity,
                "存储失败,请使用屏幕截屏功能保存",
                Toast.LENGTH_SHORT
            ).show()
            Toast.makeText(
                activity,
                activity.resources.getString(R.string.SaveFileError),
                Toast.LENGTH_SHORT
            ).show()
            // Both toasts are shown; the method returns without writing anything.
            return null
        }
        // use closes the stream afterwards, and its result, the toast Job, is returned.
        return activity.contentResolver.openOutputStream(uri)?.use { stream ->
            activity.iv_lossper?.let { imageView ->
                if (imageView.drawable.toBitmap().compress(
                    Bitmap.CompressFormat.PNG,
                    90,
                    stream
                )) {
                    MainScope().launch(block = StorageSuccessToast(activity))
                } else {
                    MainScope().launch(block = SaveFailureToast(activity))
                }
            }
        }
    }
}
