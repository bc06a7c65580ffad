package progress

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.pelvarel.vpn.common.log.Log

/** Logs an upload's progress; [kind] names the caller in the log. */
class UploadProgressLogger(private val kind: Int) : OSSProgressCallback<PutObjectRequest> {
    override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
        Log.d("upload($kind) ${request?.objectKey}: $currentSize/$totalSize")
    }
}
