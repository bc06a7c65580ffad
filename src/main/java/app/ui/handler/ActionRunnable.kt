/*
 * Runs one of several UI follow-ups chosen by kind: it can swap a node list into an adapter and
 * restore the saved selection, hand a Typeface to a font callback, react to an Alipay H5 pay
 * result code in one of three web-view activities, or log and rethrow a fragment strict-mode
 * violation. The required types of first and second depend entirely on kind. A mismatched pair
 * fails with a ClassCastException inside run. No branch handles kind 2, so it falls through to the
 * violation path.
 */
package app.ui.handler

import android.graphics.Typeface
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.Violation
import com.alipay.sdk.util.H5PayResultModel
import com.tencent.mmkv.MMKV
import com.galdalio.clash.act.ChangeNodeActivity
import com.galdalio.clash.act.ChangeNodeTzActivity
import com.galdalio.clash.entity.ClashNodebBean
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.webview.BZYWebViewActivity
import com.galdalio.clash.webview.BZYWebViewOther
import com.galdalio.clash.webview.BZYWebViewOtherBiLai

class ActionRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {

    override fun run() {
        when (kind) {
            // A null list skips the whole branch, so the adapter keeps its old data.
            0 -> {
                (first as MutableList<ClashNodebBean>?)?.let { list ->
                    (second as ChangeNodeActivity).nodeAdapter.setNewInstance(list)
                    // Reads the node name saved under node_select_name_key so the previously
                    // chosen node is highlighted again after the list is replaced.
                    val currentSelect = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
                    // Every matching index is applied in turn, so with duplicate names the last
                    // match wins. With no match, setSelectedPosition is never called.
                    for (i in list.indices) {
                        if (list[i].name == currentSelect) (second as ChangeNodeActivity).nodeAdapter.setSelectedPosition(i)
                    }
                    (second as ChangeNodeActivity).nodeAdapter.notifyDataSetChanged()
                }
            }
            // Same flow as kind 0, but for the nodeListAdapter of ChangeNodeTzActivity.
            1 -> {
                (first as MutableList<ClashNodebBean>?)?.let { list ->
                    (second as ChangeNodeTzActivity).nodeListAdapter.setNewInstance(list)
                    val currentSelect = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
                    for (i in list.indices) {
                        if (list[i].name == currentSelect) {
                            (second as ChangeNodeTzActivity).nodeListAdapter.setSelectedPosition(i)
                        }
                    }
                    (second as ChangeNodeTzActivity).nodeListAdapter.notifyDataSetChanged()
                }
            }
            // Kind 3 passes second to the callback as the retrieved Typeface, on whatever thread
            // runs this runnable.
            3 -> {
                (first as ResourcesCompat.FontCallback).onFontRetrieved(second as Typeface)
            }
            4 -> {
                val code = (first as H5PayResultModel).resultCode
                // Codes are compared as strings, and any code not listed does nothing, so the
                // activity stays open. Code 5000 only shows a toast. The other failure codes show
                // a toast and finish. On 9000 the activity sets result 2 before finishing, so the
                // launcher receives it.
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
                // Same code handling as kind 4, applied to BZYWebViewOther.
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
                        // Result 1001 is set before finish so that it is delivered to the
                        // launching activity.
                        Log.e("data", "支付宝支付成功")
                        (second as BZYWebViewOther).setResult(1001)
                        (second as BZYWebViewOther).finish()
                    }
                }
            }
            6 -> {
                // Same code handling again for BZYWebViewOtherBiLai, with a success result of 996.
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
            else -> {
                // Kind 2 and every other unlisted kind land here. If second is not a Violation,
                // this cast throws before anything is logged.
                val violation = second as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (first as String?), violation)
                // The rethrow escapes run, so the thread executing this runnable dies with the
                // violation once it has been logged.
                throw violation
            }
        }
    }
}
