/*
 * Answers an AlipayAuthenticator request with the result map of the Alipay SDK's PayTask.payV2.
 * When kind is 0 it builds the task from a MemberRechargeActivity, and otherwise from the activity
 * hosting a RechargeFragment.
 */
package app.ui.handler

import com.alipay.sdk.app.PayTask
import com.stripe.android.AlipayAuthenticator
import com.galdalio.clash.act.MemberRechargeActivity
import com.galdalio.clash.fragment.recharge.RechargeFragment

class AlipayAuthHandler(val host: Any, val kind: Int) : AlipayAuthenticator {
    override fun onAuthenticationRequest(orderInfo: String): Map<String, String> {
        return if (kind == 0) {
            PayTask(host as MemberRechargeActivity).payV2(orderInfo, true)
        } else {
            PayTask((host as RechargeFragment).requireActivity()).payV2(orderInfo, true)
        }
    }
}
