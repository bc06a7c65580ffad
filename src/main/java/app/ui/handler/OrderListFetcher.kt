/*
 * Wraps one suspend phOrderList call with parameters fixed at construction and returns its result
 * as Any.
 */
package app.ui.handler

import com.galdalio.clash.net.http.HttpApi

/**
 * 订单列表请求处理器
 */
class OrderListFetcher(
    private val api: HttpApi,
    private val params: java.util.HashMap<String, Any>
) {
    suspend fun fetch(): Any = api.phOrderList(params)
}
