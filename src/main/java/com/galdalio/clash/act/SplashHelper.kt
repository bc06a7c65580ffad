package com.galdalio.clash.act

import app.ui.handler.HostFetchLambda
import app.ui.handler.SplashHostFallbackLambda
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.listener.AsyncCallback

class SplashHelper(val viewModel: PublicViewMode) {

    // Builds a callback that logs the outcome and forwards it to the given handlers
    fun createCallback(
        successMessage: String,
        errorMessage: String,
        successCallback: (Boolean) -> Unit,
        errorCallback: () -> Unit
    ): AsyncCallback = SplashCallback(successMessage, successCallback, errorMessage, errorCallback)

    /**
     * Tries HostFetchLambda(this, 0) first. Only if that reports an error does SplashHostFallbackLambda
     * run, built from variants 1 and 2 and the same callback. A first-try success calls
     * callback(true).
     */
    fun getHostWithFallback(callback: (Boolean) -> Unit) {
        val hostFetchLambda = HostFetchLambda(this, 0)
        hostFetchLambda.invoke(
            SplashCallback(
                successMessage = "getHost method success",
                successCallback = callback,
                errorMessage = "getHost method failed",
                errorCallback = SplashHostFallbackLambda(HostFetchLambda(this, 1), this, callback, HostFetchLambda(this, 2))::invoke
            )
        )
    }
}
