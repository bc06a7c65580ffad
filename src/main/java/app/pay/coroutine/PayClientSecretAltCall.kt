package app.pay.coroutine

import com.galdalio.clash.net.http.HttpApi
import okhttp3.RequestBody

/** retrofit.getPayClientSecret(params, body), other parameters left at their defaults */
suspend fun payClientSecretAltCall(
    retrofit: HttpApi,
    params: HashMap<String, Any>,
    body: RequestBody
) = retrofit.getPayClientSecret(params, body)
