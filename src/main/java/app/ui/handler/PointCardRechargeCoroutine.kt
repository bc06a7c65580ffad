/*
 * Wraps the point-card recharge call as a suspend function that returns the API result unchanged
 * for the given params.
 */
package app.ui.handler

import com.galdalio.clash.net.http.HttpApi

/**
 * 点卡充值请求 coroutine
 *
 * 调用链：
 * - 调用 HttpApi.pointCardSurplusRecharge 发起点卡充值
 */
class PointCardRechargeCoroutine(
    private val api: HttpApi,
    private val params: HashMap<String, Any>
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        return api.pointCardSurplusRecharge(params)
    }
}
