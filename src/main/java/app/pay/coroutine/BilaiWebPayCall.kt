package app.pay.coroutine

import com.galdalio.clash.net.http.HttpApi

/** retrofit.bilaiWebPay(params), other parameters left at their defaults */
suspend fun bilaiWebPayCall(
    retrofit: HttpApi,
    params: HashMap<String, Any>
) = retrofit.bilaiWebPay(params)
