package app.pay.coroutine

import com.galdalio.clash.net.http.HttpApi

/** retrofit.biLaiPayStatus(params), other parameters left at their defaults */
suspend fun biLaiPayStatusCall(
    retrofit: HttpApi,
    params: HashMap<String, Any>
) = retrofit.biLaiPayStatus(params)
