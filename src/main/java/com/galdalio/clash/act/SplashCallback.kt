/*
 * Adapts a pair of plain callbacks to AsyncCallback: err logs errorMessage and runs errorCallback,
 * while suc logs successMessage and calls successCallback with true.
 */
package com.galdalio.clash.act

import android.util.Log
import com.galdalio.clash.listener.AsyncCallback

class SplashCallback(
    private val successMessage: String,
    private val successCallback: (Boolean) -> Unit,
    private val errorMessage: String,
    private val errorCallback: () -> Unit
) : AsyncCallback {
    override fun err() {
        Log.e("data", errorMessage)
        errorCallback()
    }

    override suspend fun suc() {
        Log.e("data", successMessage)
        successCallback(true)
    }
}
