/*
 * Logs the proxy group names and, only when there is at least one, the providers as JSON. It
 * returns early and logs nothing if the activity has no clashManager.
 */
package app.ui.handler

import android.util.Log
import com.google.gson.Gson
import com.galdalio.clash.act.MainActivity

class ProviderLogCoroutine(private val activity: MainActivity) {
    suspend operator fun invoke() {
        val clashManager = activity.clashManager ?: return

        val names = clashManager.queryProxyGroupNames(false)

        Log.d(activity.tag, "queryProxy: names==>" + Gson().toJson(names));

        if (names != null && names.isNotEmpty()) {
            val providers = clashManager.queryProviders()


            val providersJson = Gson().toJson(providers)
            Log.d(activity.tag, "queryProviders2: $providersJson");
        }


    }
}
