package com.galdalio.clash.fragment.setting

import android.util.Log
import app.setting.LoadingDismissRunnable
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.galdalio.clash.util.DataUtils

/**
 * `filePaths[0]` must be the same file passed to the `PutObjectRequest`, because it is the one
 * deleted after a successful upload.
 */
class SettingFragmentOssUploadCallback(
    private val filePaths: List<String>,
    private val fragment: SettingFragment
) : OSSCompletedCallback<PutObjectRequest?, PutObjectResult> {
    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
        // The local file is deleted only on HTTP 200, so a log whose upload fails stays on disk to
        // be sent again.
        if (result.statusCode == 200) {
            DataUtils.deleteFile(filePaths[0])
        }
        // OSS calls back on a worker thread, so the dialog is dismissed through the UI thread;
        // a fragment already detached has no dialog to dismiss.
        fragment.activity?.runOnUiThread(LoadingDismissRunnable(fragment, 2))
        Log.d("PutObjectRequest", request.toString())
        Log.d("PutObjectResult", result.toString())
        Log.d("PutObject", "UploadSuccess")
        Log.d("ETag", result.eTag)
        Log.d("RequestId", result.requestId)
    }

    override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
        // A failed upload still dismisses the loading dialog and keeps the local file. The SDK
        // passes null for the kind of error that did not happen.
        fragment.activity?.runOnUiThread(LoadingDismissRunnable(fragment, 3))
        clientExcepion?.printStackTrace()
        Log.e("ErrorCode", "${serviceException?.errorCode}")
        Log.e("RequestId", "${serviceException?.requestId}")
        Log.e("HostId", "${serviceException?.hostId}")
        Log.e("RawMessage", "${serviceException?.rawMessage}")
    }

}
