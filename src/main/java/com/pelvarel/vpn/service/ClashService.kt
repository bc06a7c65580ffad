package com.pelvarel.vpn.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.service.data.SelectionDao
import com.pelvarel.vpn.service.store.ServiceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the core with the active profile's configuration while it lives, and tells the screens:
 * ACTION_CLASH_STARTED once the configuration is loaded, ACTION_CLASH_STOPPED when it ends (it
 * ends at once when there is no active profile with a fetched configuration).
 */
class ClashService : Service() {
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onCreate() {
        super.onCreate()
        ServiceContext.attach(this)
        running = true
        scope.launch {
            val loaded = try {
                load(this@ClashService)
            } catch (e: Exception) {
                Log.d("ClashService load failed: ${e.message}")
                false
            }
            if (loaded) {
                sendBroadcast(Intent(Intents.ACTION_CLASH_STARTED).setPackage(packageName))
            } else {
                stopSelf()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        scope.cancel()
        Clash.reset()
        running = false
        sendBroadcast(Intent(Intents.ACTION_CLASH_STOPPED).setPackage(packageName))
        super.onDestroy()
    }

    companion object {
        @Volatile
        var running: Boolean = false
            private set

        /**
         * Loads the active profile's configuration into the core and applies the group selections
         * saved for it; selections whose group or proxy is gone are forgotten. False when there is
         * no active profile with a fetched configuration.
         */
        suspend fun load(context: Context): Boolean {
            val uuid = ServiceStore(context).activeProfile ?: return false
            val file = ProfileFiles.configOf(context, uuid)
            val text = withContext(Dispatchers.IO) { if (file.exists()) file.readText() else null } ?: return false
            Clash.load(text)
            val selections = SelectionDao().querySelections(uuid)
            val gone = selections.filter { !Clash.patchSelector(it.proxy, it.selected) }.map { it.proxy }
            if (gone.isNotEmpty()) SelectionDao().removeSelections(uuid, gone)
            NodeListPublisher.publish(context, text)
            Log.d("ClashService loaded profile $uuid")
            return true
        }
    }
}
