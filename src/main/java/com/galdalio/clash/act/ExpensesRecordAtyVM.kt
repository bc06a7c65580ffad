/*
 * Builds the order-list request for one page of the signed-in account's orders and runs it as an
 * ExpensesRecord request; the result goes to observers through PublicViewMode's doAsync, not back
 * to the caller.
 */
package com.galdalio.clash.act

import app.ui.handler.OrderListFetcher
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.entity.PageInfo
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService
import com.galdalio.clash.util.CommonUtils

/** The account's orders, a page at a time (the expenses record). */
class ExpensesRecordAtyVM : PublicViewMode() {

    fun getExpensesRecord(pageInfo: PageInfo) {
        val params = hashMapOf<String, Any>(
            "phoneNumber" to CommonUtils.getMmkvString("remember_username", ""),
            "phToken" to CommonUtils.getMmkvString("ph_token", ""),
            "page" to pageInfo.page,
            "pageSize" to pageInfo.pageSize
        )
        val api = NetService.getInstances().createHttps(HttpApi::class.java)
        // The api is created on the calling thread; only the fetch runs inside doAsync, tagged
        // ExpensesRecord so the observer can tell this answer apart.
        doAsync(HttpReqType.ExpensesRecord) { OrderListFetcher(api, params).fetch() }
    }
}
