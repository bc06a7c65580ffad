/*
 * Observes fetch progress and only logs it: each status update becomes one debug line with the
 * status args serialized to JSON by Gson and the progress value. The kind fixed at construction
 * picks the logger and the message prefix, and nothing is kept between updates.
 */
package app.ui.handler

import android.util.Log

import com.pelvarel.vpn.core.model.FetchStatus
import com.pelvarel.vpn.service.remote.IFetchObserver
import com.google.gson.Gson
import com.galdalio.clash.conf.Conf

class FetchStatusLogger(private val kind: Int) : IFetchObserver {

  override fun updateStatus(status: FetchStatus) {
      // Kinds 0, 1, 4 and 7 to 11 write identical lines to Android's Log under Conf.TAG.
      when(kind) {
          0 -> {
              Log.d(Conf.TAG, "new updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          1 -> {
              Log.d(Conf.TAG, "new updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          2 -> {
              // Kinds 2 and 5 use the project's own logger, which takes no tag, with an
              // updateProfile prefix.
              com.pelvarel.vpn.common.log.Log.d("updateProfile updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          3 -> {
              // Kind 3 differs from kind 2 only by the extra word new in its prefix.
              com.pelvarel.vpn.common.log.Log.d("updateProfile new updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          4 -> {
              Log.d(Conf.TAG, "new updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          5 -> {
              com.pelvarel.vpn.common.log.Log.d("updateProfile updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          6 -> {
              // Kind 6 uses the same logger with a setSub2 prefix.
              com.pelvarel.vpn.common.log.Log.d("setSub2 updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          7 -> {
              Log.d(Conf.TAG, "new updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          8 -> {
              Log.d(Conf.TAG, "new updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          9 -> {
              Log.d(Conf.TAG, "new updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          10 -> {
              Log.d(Conf.TAG, "new updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          11 -> {
              Log.d(Conf.TAG, "new updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
          else -> {
              // Any kind outside 0 to 11 falls back to the Conf.TAG line.
              Log.d(Conf.TAG, "new updateStatus: ${Gson().toJson(status.args)}, pro==>${status.progress}")
          }
      }
  }
}
