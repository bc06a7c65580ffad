package app.pay.coroutine

import com.galdalio.clash.net.http.HttpApi

/** retrofit.getPointCardSurplus(params), other parameters left at their defaults */
suspend fun pointCardSurplusCall(
    retrofit: HttpApi,
    params: HashMap<String, Any>
) = retrofit.getPointCardSurplus(params)
