package com.pelvarel.vpn.service

import android.content.Context
import android.content.Intent
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.service.store.ServiceStore

/**
 * Hands the active profile's nodes to the node screen: stores them in [ServiceStore.getNodes]
 * and broadcasts [Intents.ACTION_NODE_LIST], when the store asks for it ([ServiceStore.setTZ]).
 */
object NodeListPublisher {
    fun publish(context: Context, config: String) {
        val store = ServiceStore(context)
        if (!store.isTZ()) return
        val nodes = JsonArray()
        for (proxy in Clash.readProxies(config)) {
            val node = JsonObject()
            node.addProperty("name", proxy["name"])
            node.addProperty("type", proxy["type"])
            node.addProperty("server", proxy["server"])
            node.addProperty("port", proxy["port"]?.toIntOrNull() ?: 0)
            node.addProperty("delay", 0)
            nodes.add(node.toString())
        }
        store.setNodes(nodes.toString())
        Log.d("node list published: ${nodes.size()} nodes")
        context.sendBroadcast(Intent(Intents.ACTION_NODE_LIST).setPackage(context.packageName))
    }
}
