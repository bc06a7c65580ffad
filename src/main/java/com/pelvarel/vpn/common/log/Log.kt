/*
 * Debug and info logging, with every message under the single tag ClashForAndroid.
 */
package com.pelvarel.vpn.common.log

object Log {
    private const val TAG = "ClashForAndroid"

    fun d(message: String) {
        android.util.Log.d(TAG, message)
    }

    fun i(message: String) {
        android.util.Log.i(TAG, message)
    }
}
