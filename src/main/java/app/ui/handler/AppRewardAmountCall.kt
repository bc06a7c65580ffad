/*
 * Wraps one appRewardAmount request on the given API as a suspending call.
 */
package app.ui.handler

import com.galdalio.clash.net.http.HttpApi

class AppRewardAmountCall(private val api: HttpApi, private val params: Map<String, Any?>) {
    suspend operator fun invoke() = api.appRewardAmount(params)
}
