package com.galdalio.clash.fragment

import app.actions.AppStartupStatusLambda
import app.actions.AppStopStatusLambda
import app.actions.AppUpStatusLambda
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.entity.ClashNodebBean
import com.galdalio.clash.listener.AsyncCallBackListener
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService
import com.galdalio.clash.util.CommonUtils
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.Clash
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * The accelerate page's requests: the connection reports (startup, up, stop) to the backend and
 * the subscription's node list. Answers reach [NewAccFragment] through statusData.
 */
class AccelerateViewModel : PublicViewMode() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private fun api(): HttpApi = NetService.getInstances().createHttps(HttpApi::class.java)

    /** The signed-in account: the remembered name and its ph_token. */
    private fun account(): Map<String, Any?> = mutableMapOf(
        "phoneNumber" to CommonUtils.getMmkvString("remember_username", ""),
        "phToken" to CommonUtils.getMmkvString("ph_token", ""),
    )

    private fun connection(connectId: Int): Map<String, Any?> =
        mutableMapOf<String, Any?>("connectId" to connectId).apply { putAll(account()) }

    private fun report(status: String) =
        "{\"status\":\"$status\",\"time\":${System.currentTimeMillis()}}".toRequestBody("application/json".toMediaType())

    /** Opens a connection record; the answer carries its id. */
    fun appStartupStatus() = doAsync(HttpReqType.AppStartupStatus, AppStartupStatusLambda(api(), account()))

    fun appUpStatus(connectId: Int) =
        doAsync(HttpReqType.AppUpStatus, AppUpStatusLambda(api(), connection(connectId), report("up")))

    fun appStopStatus(connectId: Int) =
        doAsync(HttpReqType.AppStopStatus, AppStopStatusLambda(api(), connection(connectId), report("stop")))

    /** Keeps the switch the user made (MMKV "vpn_switch_on"), before the service is started or stopped. */
    fun vpnStateChanged(on: Boolean) {
        Log.d("vpnStateChanged on==>$on")
        MMKV.defaultMMKV().encode("vpn_switch_on", on)
    }

    /**
     * Fetches the subscription at [url] and hands its proxies to [listener] as [ClashNodebBean]s
     * (suc); an unsuccessful answer goes to faild, a failed call to err.
     */
    fun get_Node_Other(url: String, listener: AsyncCallBackListener) {
        scope.launch {
            try {
                val nodes = withContext(Dispatchers.IO) {
                    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { rsp ->
                        if (!rsp.isSuccessful) return@withContext rsp
                        Clash.readProxies(rsp.body?.string().orEmpty()).map {
                            ClashNodebBean(it["name"], "", it["server"], 0, "", "", 0, false)
                        }.toMutableList()
                    }
                }
                if (nodes is okhttp3.Response) listener.faild(nodes) else listener.suc(nodes)
            } catch (e: IOException) {
                listener.err(e.message ?: e.toString(), e)
            } catch (e: IllegalArgumentException) {
                listener.err(e.message ?: e.toString(), e)
            }
        }
    }

    override fun onCleared() {
        scope.cancel()
        super.onCleared()
    }
}
