/*
 * Loads one page of activities for the activity screen, and the result goes out under GET_ACTIVITY
 * through doAsync of PublicViewMode.
 */
package com.galdalio.clash.vm

import app.ui.handler.activityFetchCoroutine
import app.ui.handler.activityFetchRetryCoroutine
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.entity.PageInfo
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService
import java.io.IOException

class ActivityAtyVM : PublicViewMode() {

    /** Asks for the page of activities that pageInfo names (GET_ACTIVITY); a failed connection is tried once more. */
    fun getActivity(pageInfo: PageInfo) {
        val api = NetService.getInstances().createHttps(HttpApi::class.java)
        val params = hashMapOf<String, Any>("page" to pageInfo.page, "pageSize" to pageInfo.pageSize)
        doAsync(HttpReqType.GET_ACTIVITY) {
            // Only an IOException leads to the retry call, made with the same api and params; any
            // other exception, or a second IOException, is not caught here.
            try {
                activityFetchCoroutine(api, params)
            } catch (e: IOException) {
                activityFetchRetryCoroutine(api, params)
            }
        }
    }
}
