package app.pay.coroutine

import com.galdalio.clash.net.http.HttpApi

/** retrofit.orderPayment(params), other parameters left at their defaults */
suspend fun orderPaymentCall(
    retrofit: HttpApi,
    params: HashMap<String, Any>
) = retrofit.orderPayment(params)
