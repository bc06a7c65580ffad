package com.galdalio.clash.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galdalio.clash.R
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.listener.AsyncBodyCallback
import com.galdalio.clash.listener.AsyncCallback
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.google.gson.JsonParser
import com.pelvarel.vpn.common.log.Log
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Base of the view models: runs requests and posts their state to statusData, and looks up the
 * API hosts.
 *
 * Hosts: the list comes from the one setting host_list_source (a string resource). A look-up
 * keeps the list in MMKV "router_host" and the host in use in "current_host" (kept while it is
 * still listed, else the first listed host).
 */
open class PublicViewMode : ViewModel() {

    val statusData: MutableLiveData<HttpStatus> = MutableLiveData()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Posts Loading, runs block off the main thread, then posts Success with its result or Failure
     * with the error's message.
     */
    fun doAsync(reqType: HttpReqType, block: suspend () -> Any?) {
        scope.launch {
            statusData.value = HttpStatus.Loading(reqType)
            try {
                val rsp = withContext(Dispatchers.IO) { block() }
                statusData.value = HttpStatus.Success(reqType, rsp)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                statusData.value = HttpStatus.Failure(reqType, e.message ?: e.toString())
            }
        }
    }

    fun getHost(callback: AsyncCallback) = lookUpHosts("getHost", callback)

    fun getHostByAWS(callback: AsyncCallback) = lookUpHosts("getHostByAWS", callback)

    fun getHostByGithub(callback: AsyncCallback) = lookUpHosts("getHostByGithub", callback)

    /** Customer service address asked of the host in use ("current_host"). */
    fun getLocalHost(callback: AsyncBodyCallback) {
        val current = MMKV.defaultMMKV().decodeString("current_host", "").orEmpty()
        lookUpBody(callback) { listOf(current).filter { it.isNotEmpty() } }
    }

    /** Customer service address asked of the hosts of a freshly fetched host list, in order. */
    fun getRemoteHost(callback: AsyncBodyCallback) {
        lookUpBody(callback) { fetchHostList() }
    }

    /** Customer service address asked of the hosts kept from the last look-up ("router_host"). */
    fun getDefaultHost(callback: AsyncBodyCallback) {
        lookUpBody(callback) { MMKV.defaultMMKV().decodeStringSet("router_host").orEmpty().sorted() }
    }

    override fun onCleared() {
        scope.cancel()
        super.onCleared()
    }

    private fun lookUpHosts(name: String, callback: AsyncCallback) {
        scope.launch {
            val hosts = try {
                withContext(Dispatchers.IO) { fetchHostList() }
            } catch (e: IOException) {
                Log.d("$name: ${e.message}")
                emptyList()
            }
            if (hosts.isEmpty()) {
                callback.err()
                return@launch
            }
            val kv = MMKV.defaultMMKV()
            kv.encode("router_host", hosts.toSet())
            val current = kv.decodeString("current_host", "").orEmpty().trimEnd('/')
            if (current !in hosts) {
                kv.encode("current_host", hosts[0])
            }
            callback.suc()
        }
    }

    /**
     * GETs `<host>/kefu` on each host in turn; the first non-empty answer (the customer service
     * page address) is kept in MMKV "kefu_host" and handed on.
     */
    private fun lookUpBody(callback: AsyncBodyCallback, hosts: () -> List<String>) {
        scope.launch {
            var error: Throwable = IOException("no host")
            val body = withContext(Dispatchers.IO) {
                try {
                    for (host in hosts()) {
                        try {
                            val text = get(host.trimEnd('/') + "/kefu").trim()
                            if (text.isNotEmpty()) return@withContext text
                        } catch (e: IOException) {
                            error = e
                        }
                    }
                } catch (e: IOException) {
                    error = e
                }
                null
            }
            if (body == null) {
                callback.onFailure(error)
            } else {
                MMKV.defaultMMKV().encode("kefu_host", body)
                callback.onSuccess(body)
            }
        }
    }

    /** The host list: a JSON array of base addresses, or an object holding it under "data". */
    private fun fetchHostList(): List<String> {
        val source = MainApplication.getApp().getString(R.string.host_list_source)
        val body = get(source)
        return try {
            val json = JsonParser.parseString(body)
            val array = if (json.isJsonArray) json.asJsonArray else json.asJsonObject.getAsJsonArray("data")
            array.map { it.asString.trim().trimEnd('/') }.filter { it.isNotEmpty() }
        } catch (e: RuntimeException) {
            throw IOException("bad host list from $source", e)
        }
    }

    private fun get(url: String): String {
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            throw IOException("bad address $url", e)
        }
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} from $url")
            return response.body?.string().orEmpty()
        }
    }

    companion object {
        private val client = OkHttpClient()
    }
}
