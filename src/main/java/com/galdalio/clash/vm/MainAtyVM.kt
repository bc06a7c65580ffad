package com.galdalio.clash.vm

import app.actions.AirportNodeLambda
import app.actions.AppStartupStatusLambda
import app.actions.AppStopStatusLambda
import app.actions.AppUpStatusLambda
import app.pay.coroutine.checkLoginCall
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.entity.ClashNodebBean
import com.galdalio.clash.listener.AsyncCallBackListener
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService
import com.galdalio.clash.util.CommonUtils
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.Clash
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * The main screen's requests: login check, running notice, subscription, VIP sign-in, upload
 * parameters, the connection reports (startup, up, stop), the heartbeat and the subscription's
 * node list. Each answer reaches the observing screen through statusData (see [PublicViewMode]).
 */
open class MainAtyVM : PublicViewMode() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var heartBeatJob: Job? = null

    private fun api(): HttpApi = NetService.instances.createHttps(HttpApi::class.java)

    /** The signed-in account: the remembered name and its ph_token. */
    private fun account(): Map<String, Any?> = mutableMapOf(
        "phoneNumber" to CommonUtils.getMmkvString("remember_username", ""),
        "phToken" to CommonUtils.getMmkvString("ph_token", ""),
    )

    fun checkLogin() = doAsync(HttpReqType.CHECK_LOGIN) { checkLoginCall(api()) }

    fun getRuningNoticeInfo() = doAsync(HttpReqType.GetDownloadUrl) { api().getRuningNoticeInfo(mutableMapOf()) }

    /** The subscription URL of the account. */
    fun getAirNodes() = doAsync(HttpReqType.GET_AIRNODES, AirportNodeLambda(api(), account()))

    fun vipSign() = doAsync(HttpReqType.VIPSIGN) { api().vipSign(account()) }

    /** Temporary credentials and the endpoint for the error-log upload. */
    fun getUploadParameters() = doAsync(HttpReqType.UploadParameters) { api().getUploadParameters(account()) }

    /** Opens a connection record; the answer carries its id. */
    fun appStartupStatus() = doAsync(HttpReqType.AppStartupStatus, AppStartupStatusLambda(api(), account()))

    fun appUpStatus(connectId: Int) =
        doAsync(HttpReqType.AppUpStatus, AppUpStatusLambda(api(), connection(connectId), report("up")))

    fun appStopStatus(connectId: Int) =
        doAsync(HttpReqType.AppStopStatus, AppStopStatusLambda(api(), connection(connectId), report("stop")))

    private fun connection(connectId: Int): Map<String, Any?> =
        mutableMapOf<String, Any?>("connectId" to connectId).apply { putAll(account()) }

    private fun report(status: String) =
        "{\"status\":\"$status\",\"time\":${System.currentTimeMillis()}}".toRequestBody("application/json".toMediaType())

    /** Sends the heartbeat with the account's VPN token now and then every [HEART_BEAT_INTERVAL] ms. */
    fun beginHeartBeat(token: String?) {
        stopHeartBeat()
        heartBeatJob = scope.launch {
            while (isActive) {
                try {
                    val rsp = withContext(Dispatchers.IO) { api().heartBeat(mutableMapOf("token" to token)) }
                    Log.d("heartBeat ==> ${rsp.code}")
                } catch (e: Exception) {
                    Log.d("heartBeat failed: ${e.message}")
                }
                delay(HEART_BEAT_INTERVAL)
            }
        }
    }

    fun stopHeartBeat() {
        heartBeatJob?.cancel()
        heartBeatJob = null
    }

    /**
     * Fetches the subscription at [url] and hands its proxies to [listener] as [ClashNodebBean]s
     * (suc); an unsuccessful answer goes to faild, a failed call to err.
     */
    fun getNodeOther(url: String, listener: AsyncCallBackListener) {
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

    companion object {
        const val HEART_BEAT_INTERVAL = 60_000L
    }
}
