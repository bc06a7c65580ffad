/*
 * Adapts a host lookup into a function value, where the constructor id picks which view model
 * getter receives the callback.
 */
package app.ui.handler

import com.galdalio.clash.act.SplashHelper
import com.galdalio.clash.listener.AsyncCallback

class HostFetchLambda(
    private val helper: SplashHelper,
    private val id: Int,
) : (Any) -> Any {

    override fun invoke(value: Any): Any {
        // Any argument that is not an AsyncCallback throws ClassCastException here.
        val callback = value as AsyncCallback
        when (id) {
            0 -> helper.viewModel.getHost(callback)
            1 -> helper.viewModel.getHostByAWS(callback)
            else -> helper.viewModel.getHostByGithub(callback)
        }
        // The result is always Unit; the host arrives through the callback.
        return Unit
    }
}
