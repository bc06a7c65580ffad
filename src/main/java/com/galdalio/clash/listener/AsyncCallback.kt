package com.galdalio.clash.listener

/**
 * Outcome of a host look-up (PublicViewMode.getHost and its fallbacks): suc once the host list is
 * stored, err when it could not be fetched.
 */
interface AsyncCallback {
    suspend fun suc()

    fun err()
}
