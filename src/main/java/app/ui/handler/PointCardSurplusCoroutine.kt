/*
 * Wraps the point-card balance query as a suspend function returning whatever getPointCardSurplus
 * yields for params.
 */
package app.ui.handler

import com.galdalio.clash.net.http.HttpApi

/**
 * 获取点卡余额 coroutine
 *
 * 调用链：
 * - 调用 HttpApi.getPointCardSurplus 查询点卡余额
 */
class PointCardSurplusCoroutine(
    private val api: HttpApi,
    private val params: HashMap<String, Any>
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        return api.getPointCardSurplus(params)
    }
}
