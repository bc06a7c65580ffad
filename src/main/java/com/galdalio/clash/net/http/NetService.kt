package com.galdalio.clash.net.http

import android.net.Uri
import com.galdalio.clash.R
import com.galdalio.clash.app.MainApplication
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services on the host in use: MMKV "current_host" (set by the host look-ups,
 * the host choice dialogs and BaseActivity.switchServer2), else the first of the hosts kept in
 * "router_host", else the server that serves the host list (string resource host_list_source).
 */
class NetService private constructor() {

    private val client = OkHttpClient()

    fun <T> createHttps(service: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(currentHost() + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }

    private fun currentHost(): String {
        val kv = MMKV.defaultMMKV()
        val current = kv.decodeString("current_host", "")
        if (!current.isNullOrEmpty()) {
            return current.trimEnd('/')
        }
        val cached = kv.decodeStringSet("router_host")
        if (!cached.isNullOrEmpty()) {
            return cached.sorted()[0].trimEnd('/')
        }
        val source = Uri.parse(MainApplication.getApp().getString(R.string.host_list_source))
        return "${source.scheme}://${source.encodedAuthority}"
    }

    companion object {
        @get:JvmName("instancesField")
        val instances: NetService by lazy { NetService() }

        @JvmStatic
        fun getInstances(): NetService = instances
    }
}
