/*
 * Resolves a host string by asking the view model in a chain: local host first, then remote host,
 * then default host. Each step starts only from the failure branch of the step before.
 * createCallback wraps one step, logging and passing the body to the caller's callback on success,
 * or running the given fallback on failure. If all three fail, the caller's callback is never
 * invoked.
 */
package com.galdalio.clash.webview

import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.listener.AsyncBodyCallback

class CustomServiceHelper(viewModel: PublicViewMode) {
    val viewModel: PublicViewMode = viewModel

    /**
     * onHost gets the response body unchanged, and fallback decides what happens next on failure.
     */
    private fun createCallback(
        successMessage: String,
        failureMessage: String,
        onHost: (String) -> Unit,
        fallback: () -> Unit
    ): AsyncBodyCallback = object : AsyncBodyCallback {
        override fun onSuccess(body: String) {
            Log.d(successMessage)
            onHost(body)
        }

        override fun onFailure(e: Throwable) {
            Log.d(failureMessage)
            fallback()
        }
    }

    fun getHostWithFallback(callback: (String) -> Unit) {
        val getLocalHost: (AsyncBodyCallback) -> Unit = { viewModel.getLocalHost(it) }
        val getRemoteHost: (AsyncBodyCallback) -> Unit = { viewModel.getRemoteHost(it) }
        val getDefaultHost: (AsyncBodyCallback) -> Unit = { viewModel.getDefaultHost(it) }
        // Tries the remote host and then the default host when the local host cannot be obtained
        val fallback: () -> Unit = {
            getRemoteHost(createCallback("getRemoteHost method success", "getRemoteHost method failed", callback) {
                // The default host is the last step, so its failure branch is an empty lambda that
                // ends the chain.
                getDefaultHost(
                    createCallback("getDefaultHost method success", "getDefaultHost method failed", callback) {}
                )
            })
        }
        getLocalHost(
            createCallback(
                "getLocalHost method success",
                "getLocalHost method failed",
                callback,
                fallback
            )
        )
    }
}
