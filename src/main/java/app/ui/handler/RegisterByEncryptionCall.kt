/*
 * Wraps the registration call as a suspend function, passing params unchanged and returning the
 * API's result.
 */
package app.ui.handler

import com.galdalio.clash.net.http.HttpApi

/**
 * 注册 - API 调用封装
 */
class RegisterByEncryptionCall(
    private val api: HttpApi,
    private val params: Map<*, *>,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return api.registerByEncryption(params)
    }
}
