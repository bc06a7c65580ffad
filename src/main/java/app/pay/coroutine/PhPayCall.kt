package app.pay.coroutine

import com.galdalio.clash.net.http.HttpApi

/** retrofit.phPay(params), other parameters left at their defaults */
suspend fun phPayCall(
    retrofit: HttpApi,
    params: HashMap<String, Any>
) = retrofit.phPay(params)
