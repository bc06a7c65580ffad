/*
 * Packs either a host-lookup step or a listener cleanup into one no-argument function, chosen by
 * type and four untyped slots. For type 0 it builds an AsyncCallback through SplashHelper and
 * hands it to the function in the first slot. For any other type it removes three listeners from a
 * View. The slots are cast only on invocation, so a wrong type shows up as a ClassCastException at
 * that point, not at construction.
 */
package app.ui.handler

import android.view.View
import android.view.ViewTreeObserver
import com.galdalio.clash.act.SplashHelper
import com.galdalio.clash.listener.AsyncCallback

class SplashHostFallbackLambda(
    private val type: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
) : () -> Unit {

    /**
     * Maps its arguments to type 0 with first = callback, second = function, third = nextCallback
     * and fourth = helper. For the later cast to succeed, callback must also be a (Any?) -> Unit.
     */
    constructor(
        callback: SplashHostCallback,
        helper: SplashHelper,
        function: (Boolean) -> Unit,
        nextCallback: SplashHostCallback,
    ) : this(0, callback, function, nextCallback, helper)

    override fun invoke(): Unit {
        when (type) {
            0 -> {
                val helper = fourth as SplashHelper
                val function = second as (Any?) -> Unit
                // The AsyncCallback carries the success and failure log messages, the function,
                // and a HostResultCallback built from nextCallback, helper, function and 2.
                val callback: AsyncCallback = helper.createCallback(
                    "getHostByAWS method success",
                    "getHostByAWS method failed",
                    function,
                    SplashHost.HostResultCallback(
                        third as SplashHostCallback,
                        helper,
                        function,
                        2,
                    ),
                )
                (first as (Any?) -> Unit).invoke(callback)
            }

            else -> {
                (first as View).apply {
                    // Any type other than 0 detaches the three listeners held in slots two to
                    // four from the view.
                    viewTreeObserver.removeOnScrollChangedListener(second as ViewTreeObserver.OnScrollChangedListener)
                    removeOnLayoutChangeListener(third as View.OnLayoutChangeListener)
                    removeOnAttachStateChangeListener(fourth as View.OnAttachStateChangeListener)
                }
            }
        }
        return Unit
    }
}
