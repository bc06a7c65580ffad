// FragmentStrictMode.Policy.listener and DispatchQueue are internal to their libraries
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.handler

import android.content.Context
import android.graphics.Typeface
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LongSparseArray
import android.view.View
import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat
import androidx.compose.ui.platform.v_2
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue
import com.alipay.sdk.util.H5PayResultModel
import com.google.android.material.R
import com.google.android.material.datepicker.M_2
import com.stripe.hcaptcha.HCaptchaError
import com.stripe.hcaptcha.webview.HCaptchaJSInterface
import com.tencent.mmkv.MMKV
import com.galdalio.clash.act.ChangeNodeActivity
import com.galdalio.clash.act.ChangeNodeTzActivity
import com.galdalio.clash.entity.ClashNodebBean
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.webview.BZYWebViewActivity
import com.galdalio.clash.webview.BZYWebViewOther
import com.galdalio.clash.webview.BZYWebViewOtherBiLai
import executor.SerialTaskExecutor
import location.LocationTransport
import startup.AsyncHandlers
import startup.ContextRunnable
import java.util.Date
import java.util.Random

/**
 * The kind picks the branch in run(), and that branch decides what types first and second must
 * hold. If the types do not match the kind, the cast throws ClassCastException only when run()
 * executes, not at construction.
 */
class ActionRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {

    /**
     * This constructor builds kind 7, with the location list in first and the transport in second.
     * Kind 8 is the other way round: the transport is first and the single Location is second.
     */
    constructor(transport: LocationTransport, locations: List<*>?) : this(7, locations, transport)

    override fun run() {
        when (kind) {
            0 -> {
                (first as List<ClashNodebBean>?)?.let { list ->
                    (second as ChangeNodeActivity).nodeAdapter.setNewInstance(list)
                    // The stored selection is matched by node name. Every matching index is passed
                    // to setSelectedPosition in ascending order, so with duplicate names the last
                    // match is set last. If no name matches, the selection is never set here.
                    val currentSelect = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
                    for (i in list.indices) {
                        if (list[i].name == currentSelect) (second as ChangeNodeActivity).nodeAdapter.setSelectedPosition(i)
                    }
                    (second as ChangeNodeActivity).nodeAdapter.notifyDataSetChanged()
                }
            }
            1 -> {
                (first as List<ClashNodebBean>?)?.let { list ->
                    (second as ChangeNodeTzActivity).nodeListAdapter.setNewInstance(list)
                    // This branch works the same way as kind 0, but on the list adapter of
                    // ChangeNodeTzActivity.
                    val currentSelect = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
                    for (i in list.indices) {
                        if (list[i].name == currentSelect) {
                            (second as ChangeNodeTzActivity).nodeListAdapter.setSelectedPosition(i)
                        }
                    }
                    (second as ChangeNodeTzActivity).nodeListAdapter.notifyDataSetChanged()
                }
            }
            2 -> {
                // Both paths post to the main looper. On API 28 and above the handler comes from
                // AsyncHandlers.create; below that it is a plain Handler.
                val handler = if (Build.VERSION.SDK_INT >= 28) AsyncHandlers.create(Looper.getMainLooper())
                else Handler(Looper.getMainLooper())
                // maxOf(1000, 1) is always 1000, so nextInt falls in 0..999. The delay is
                // therefore 5000..5999 ms, for example 5000 + 437 = 5437.
                val nextInt = Random().nextInt(maxOf(1000, 1))
                handler.postDelayed(ContextRunnable(second as Context, 0), (nextInt + 5000).toLong())
            }
            3 -> {
                (first as ResourcesCompat.FontCallback).onFontRetrieved(second as Typeface)
            }
            4 -> {
                // Codes not listed here do nothing, and the activity stays open. "5000" only shows
                // a toast and does not finish.
                val code = (first as H5PayResultModel).resultCode
                when (code) {
                    "4000" -> {
                        RxToast.error("订单支付失败")
                        (second as BZYWebViewActivity).finish()
                    }
                    "5000" -> RxToast.error("重复的请求")
                    "6001" -> {
                        RxToast.warning("已取消支付")
                        (second as BZYWebViewActivity).finish()
                    }
                    "6002" -> {
                        RxToast.error("网络连接出错")
                        (second as BZYWebViewActivity).finish()
                    }
                    "9000" -> {
                        (second as BZYWebViewActivity).setResult(2)
                        (second as BZYWebViewActivity).finish()
                    }
                }
            }
            5 -> {
                val code = (first as H5PayResultModel).resultCode
                when (code) {
                    "4000" -> {
                        RxToast.error("订单支付失败")
                        (second as BZYWebViewOther).finish()
                    }
                    "5000" -> RxToast.error("重复的请求")
                    "6001" -> {
                        RxToast.warning("已取消支付")
                        (second as BZYWebViewOther).finish()
                    }
                    "6002" -> {
                        RxToast.error("网络连接出错")
                        (second as BZYWebViewOther).finish()
                    }
                    "9000" -> {
                        Log.e("data", "支付宝支付成功")
                        (second as BZYWebViewOther).setResult(1001)
                        (second as BZYWebViewOther).finish()
                    }
                }
            }
            6 -> {
                val code = (first as H5PayResultModel).resultCode
                when (code) {
                    "4000" -> {
                        RxToast.error("订单支付失败")
                        (second as BZYWebViewOtherBiLai).finish()
                    }
                    "5000" -> RxToast.error("重复的请求")
                    "6001" -> {
                        RxToast.warning("已取消支付")
                        (second as BZYWebViewOtherBiLai).finish()
                    }
                    "6002" -> {
                        RxToast.error("网络连接出错")
                        (second as BZYWebViewOtherBiLai).finish()
                    }
                    "9000" -> {
                        Log.e("data", "支付宝支付成功")
                        (second as BZYWebViewOtherBiLai).setResult(996)
                        (second as BZYWebViewOtherBiLai).finish()
                    }
                }
            }
            7 -> {
                val registration = (second as LocationTransport).registration
                // With no registration the locations are dropped without notice.
                if (registration != null) {
                    registration.listener.onLocationChanged(first as List<Location>)
                }
            }
            8 -> {
                val registration = (first as LocationTransport).registration
                if (registration != null) {
                    registration.listener.onLocationChanged(second as Location)
                }
            }
            9 -> {
                v_2.a(
                    first as AndroidComposeViewAccessibilityDelegateCompat,
                    second as LongSparseArray<*>
                )
            }
            10 -> {
                vidProcess(
                    first as ViewTransition,
                    second as Array<View>
                )
            }
            11 -> {
                val queue = first as DispatchQueue
                val runnable = second as Runnable
                // The runnable must be queued before draining. If offer refuses it, this throws
                // instead of losing the task.
                if (!queue.d.offer(runnable)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }
                queue.drainQueue()
            }
            12 -> {
                err(
                    first as com.google.android.material.datepicker.i_2,
                    second as String
                )
            }
            13 -> {
                HCaptchaJSInterface.b(
                    first as HCaptchaJSInterface,
                    second as HCaptchaError
                )
            }
            14 -> {
                HCaptchaJSInterface.e(
                    first as HCaptchaJSInterface,
                    second as String?
                )
            }
            15 -> {
                val runnable = second as Runnable
                val executor = first as SerialTaskExecutor
                // scheduleNext sits in finally, so the next task is scheduled even when this one
                // throws. The exception still propagates to the caller.
                try {
                    runnable.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            16 -> {
                (first as TrustedWebActivityServiceConnectionPool).b.remove(second as Uri)
            }
            17 -> {
                (first as FragmentStrictMode.Policy).listener.onViolation(second as Violation)
            }
            else -> {
                // This branch covers every kind outside 0..17. Here first is an optional name,
                // used only in the log message. The violation is logged first and then thrown, so
                // the failure is not silent.
                val violation = second as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (first as String?), violation)
                throw violation
            }
        }
    }

    private fun err(picker: com.google.android.material.datepicker.i_2, dateString: String) {
        val picker4 = picker.a
        val context = picker4.context
        val string1 = context.getString(R.string.mtrl_picker_invalid_format)
        // Spaces become non-breaking spaces, so the date text is not wrapped partway through.
        val string2 = String.format(
            context.getString(R.string.mtrl_picker_invalid_format_use),
            dateString.replace(' ', '\u00a0')
        )
        val string3 = context.getString(R.string.mtrl_picker_invalid_format_example)
        val dateFormat = picker.c
        // The example line uses the current time from M_2.h(), formatted with the same dateFormat
        // that parsing expects.
        val time = Date(M_2.h().timeInMillis)
        picker4.error = "$string1\n$string2\n${
            String.format(
                string3,
                dateFormat.format(time).replace(' ', '\u00a0')
            )
        }"
        picker.a()
    }

    private fun vidProcess(trans: ViewTransition, views: Array<View>) {
        // A value of -1 means no tag id is set, and that step is skipped. Tag p gets the current
        // nanoTime; tag q is cleared to null.
        if (trans.p != -1) {
            for (viewId in views) viewId.setTag(trans.p, System.nanoTime())
        }
        if (trans.q != -1) {
            for (viewId in views) viewId.setTag(trans.q, null)
        }
    }
}
