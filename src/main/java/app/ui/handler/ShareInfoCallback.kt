/*
 * Drives ShareActivity from the status of the share-info request. Loading creates and shows a
 * loading dialog, and Success closes it and fills the share views. Failure shows a warning and
 * closes the dialog, and a null status does nothing.
 */
package app.ui.handler

import android.view.View
import com.galdalio.clash.R
import com.galdalio.clash.act.ShareActivity
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.AppShareInfoRsp
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.RxDialogShapeLoading

class ShareInfoCallback(
    private val activity: ShareActivity
) : (HttpStatus?) -> Unit {

    override fun invoke(status: HttpStatus?) {

        when (status) {
            is HttpStatus.Loading -> {
                // Each Loading status creates a new dialog and stores it on the activity, and the
                // Success and Failure branches later cancel that stored dialog.
                activity.rxDialogShapeLoading = RxDialogShapeLoading(activity)
                activity.rxDialogShapeLoading.setMessage(
                    activity.resources.getString(
                        R.string.GettingSharedInformation
                    )
                )
                activity.rxDialogShapeLoading.show()
            }

            is HttpStatus.Success -> {
                activity.rxDialogShapeLoading.cancel()
                val rsp = status.rsp as AppShareInfoRsp
                // The views are filled only when the response code is 1000. Any other code shows a
                // warning with the server message appended.
                if (rsp.code == 1000) {
                    activity.tvShareContent.text = rsp.data?.shareInfo
                    // The replace adds a line break after the link label for display, while
                    // shareContent keeps the unchanged URL.
                    activity.tvShareUrl.text = "${rsp.data?.shareUrl}".replace(
                        "您的专属链接为:", "您的专属链接为:\n"
                    )
                    activity.shareContent = rsp.data?.shareUrl
                    // The share button is made visible only on this path.
                    activity.shareBtn.visibility = View.VISIBLE
                } else {
                    RxToast.warning(
                        activity.resources.getString(R.string.FailedSharedInformation) + rsp.message
                    )
                }
            }

            is HttpStatus.Failure -> {
                RxToast.warning(
                    activity.resources.getString(R.string.FailedSharedInformationStr)
                )
                activity.rxDialogShapeLoading.cancel()
            }

            null -> {}
        }
    }
}
