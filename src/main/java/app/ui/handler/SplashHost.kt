package app.ui.handler

import com.galdalio.clash.act.SplashHelper

/** A host look-up step of the splash (HostFetchLambda): takes the AsyncCallback to report to. */
typealias SplashHostCallback = (Any) -> Any

class SplashHost {
    /**
     * Runs when a host look-up failed: tries the next look-up (source id, as HostFetchLambda
     * numbers them) with a callback that hands success on to function, and function(false) when
     * that one fails too.
     */
    class HostResultCallback(
        private val next: SplashHostCallback,
        private val helper: SplashHelper,
        private val function: (Boolean) -> Unit,
        private val id: Int,
    ) : () -> Unit {
        override fun invoke() {
            val name = if (id == 1) "getHostByAWS" else "getHostByGithub"
            next.invoke(
                helper.createCallback("$name method success", "$name method failed", function) {
                    function(false)
                }
            )
        }
    }
}
