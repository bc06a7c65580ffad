package com.galdalio.clash.listener

/**
 * Outcome of a look-up that answers with a response body (the customer service host look-ups of
 * PublicViewMode).
 */
interface AsyncBodyCallback {
    fun onSuccess(body: String)

    fun onFailure(e: Throwable)
}
