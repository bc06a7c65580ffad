/*
 * Requests app share info: share builds a map of the phone number and the stored ph_token, with ""
 * as the default, then runs AppShareInfoFetcher's fetch through doAsync under
 * HttpReqType.APPSHAREINFO.
 */
package com.galdalio.clash.act

import com.galdalio.clash.util.CommonUtils
import app.ui.handler.AppShareInfoFetcher
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService

class ShareAtyVM : PublicViewMode() {

    fun share(phone: String) {
        val api = NetService.instances.createHttps(HttpApi::class.java)
        val phToken = CommonUtils.getMmkvString("ph_token", "")
        doAsync(
            HttpReqType.APPSHAREINFO,
            AppShareInfoFetcher(
                api, mutableMapOf(
                    "phoneNumber" to phone,
                    "phToken" to phToken
                )
            )::fetch
        )
    }

}
