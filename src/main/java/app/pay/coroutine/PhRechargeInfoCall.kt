package app.pay.coroutine

import com.galdalio.clash.net.http.HttpApi

/** retrofit.phRechargeInfo(params), other parameters left at their defaults */
suspend fun phRechargeInfoCall(
    retrofit: HttpApi,
    params: HashMap<String, Any>
) = retrofit.phRechargeInfo(params)
