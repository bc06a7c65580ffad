package app.pay.coroutine

import com.galdalio.clash.net.http.HttpApi

/** retrofit.bilaiPay(params), other parameters left at their defaults */
suspend fun bilaiPayCall(
    retrofit: HttpApi,
    params: HashMap<String, Any>
) = retrofit.bilaiPay(params)
