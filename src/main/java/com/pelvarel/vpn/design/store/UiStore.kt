/*
 * Screen settings in the private preferences file ui, currently holding the proxy sort.
 */
package com.pelvarel.vpn.design.store

import android.content.Context
import com.pelvarel.vpn.core.model.ProxySort

/** Settings of the screens, kept in the app's shared preferences. */
class UiStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Read back by name: an unset value gives Default, and a stored name that no ProxySort has
     * makes valueOf throw. The setter writes asynchronously with apply.
     */
    var proxySort: ProxySort
        get() = prefs.getString(KEY_PROXY_SORT, null)?.let { ProxySort.valueOf(it) } ?: ProxySort.Default
        set(value) = prefs.edit().putString(KEY_PROXY_SORT, value.name).apply()

    companion object {
        private const val FILE_NAME = "ui"
        private const val KEY_PROXY_SORT = "proxy_sort"
    }
}
