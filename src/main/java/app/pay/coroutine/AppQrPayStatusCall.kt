package app.pay.coroutine

import com.galdalio.clash.net.http.HttpApi

/** retrofit.appQRPayStatus(params), other parameters left at their defaults */
suspend fun appQrPayStatusCall(
    retrofit: HttpApi,
    params: HashMap<String, Any>
) = retrofit.appQRPayStatus(params)
