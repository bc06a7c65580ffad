package com.pelvarel.vpn.service.store

import android.content.Context
import com.pelvarel.vpn.service.model.AccessControlMode
import java.util.UUID

/** Settings of the VPN service, kept in the app's shared preferences. */
class ServiceStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    var activeProfile: UUID?
        get() = prefs.getString(KEY_ACTIVE_PROFILE, null)?.let { UUID.fromString(it) }
        set(value) = prefs.edit().putString(KEY_ACTIVE_PROFILE, value?.toString()).apply()

    var accessControlMode: AccessControlMode
        get() = prefs.getString(KEY_ACCESS_CONTROL_MODE, null)?.let { AccessControlMode.valueOf(it) }
            ?: AccessControlMode.AcceptAll
        set(value) = prefs.edit().putString(KEY_ACCESS_CONTROL_MODE, value.name).apply()

    /** Whether the service publishes the profile's node list (ACTION_NODE_LIST) for the node screen. */
    fun setTZ(value: Boolean) {
        prefs.edit().putBoolean(KEY_TZ, value).apply()
    }

    fun isTZ(): Boolean = prefs.getBoolean(KEY_TZ, false)

    fun setYM(value: Boolean) {
        prefs.edit().putBoolean(KEY_YM, value).apply()
    }

    /**
     * The node list last published: a JSON array of strings, each string one node as a JSON
     * object (`name`, `type`, `server`, `port`, `delay`); empty before the first.
     */
    fun getNodes(): String = prefs.getString(KEY_NODES, "") ?: ""

    fun setNodes(nodes: String) {
        prefs.edit().putString(KEY_NODES, nodes).commit()
    }

    companion object {
        private const val FILE_NAME = "service"
        private const val KEY_ACTIVE_PROFILE = "active_profile"
        private const val KEY_ACCESS_CONTROL_MODE = "access_control_mode"
        private const val KEY_TZ = "tz"
        private const val KEY_YM = "ym"
        private const val KEY_NODES = "nodes"
    }
}
