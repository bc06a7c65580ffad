/*
 * Drives the withdrawal screen from the HTTP statuses of two requests: APPDATAINFO fetches the
 * withdrawable amount, and every other reqType is the withdrawal itself. Loading opens a new
 * dialog stored on the activity, which Success and Failure cancel. A successful fetch shows the
 * amount and, while activity.isSubmitting is set, sends the withdrawal through the view model
 * straight away. A refused or failed fetch clears isSubmitting and attaches a retry listener to
 * the amount label.
 */
package app.ui.handler

import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.act.ZFBTXActivity
import com.galdalio.clash.act.ZFBTXAtyVM
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.AppDataInfoRsp
import com.galdalio.clash.net.http.entity.GetSMSCodeRsp
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.RxDialogShapeLoading

/**
 * 处理提现页面的请求状态：获取可提现金额与发起提现
 */
class WithdrawStatusHandler(
    private val activity: ZFBTXActivity,
    private val viewModel: ZFBTXAtyVM
) : (HttpStatus?) -> Unit {

    override fun invoke(status: HttpStatus?) {
        when (status) {
            is HttpStatus.Loading -> {
                /**
                 * 1、显示 Loading
                 */
                activity.rxDialogShapeLoading = RxDialogShapeLoading(activity)
                if (status.reqType == HttpReqType.APPDATAINFO) {
                    activity.rxDialogShapeLoading.setMessage("正在获取可提现余额...")
                } else {
                    activity.rxDialogShapeLoading.setMessage("正在提现...")
                }
                activity.rxDialogShapeLoading.show()
            }

            is HttpStatus.Success -> {
                /**
                 * 1、关闭 Loading
                 * 2、根据向服务器请求不同的类型处理不同的结果
                 *    - 获取可提现金额
                 *    - 发起提现请求
                 */
                activity.rxDialogShapeLoading.cancel()
                if (status.reqType == HttpReqType.APPDATAINFO) {
                    // 获取可提现金额，请求类型为 HttpReqType.APPDATAINFO
                    val rsp = status.rsp as AppDataInfoRsp
                    when (rsp.code) {
                        // The amount is read with !!, so a null data or a null rewardTotalAmount
                        // throws NullPointerException before the label changes.
                        1000 -> {
                            // 成功获取并更新 UI
                            activity.rewardTotalAmount = rsp.data?.rewardTotalAmount!!
                            // For example, an amount of 12.5 shows as "12.5 元".
                            activity.tv_can_reward_amount.text = "${activity.rewardTotalAmount} 元"
                            // setOnClickListener makes a view clickable again, so the retry
                            // branches undo this.
                            activity.tv_can_reward_amount.isClickable = false
                            // 若当前处于提交状态，继续发起提现
                            if (activity.isSubmitting) {
                                // The username comes from the MMKV key remember_username and is
                                // empty when absent. txAmount and cachedAccount are whatever the
                                // activity holds at this moment.
                                viewModel.appRewardAmount(
                                    CommonUtils.getMmkvString("remember_username", ""),
                                    activity.txAmount,
                                    activity.cachedAccount
                                )
                            }
                        }
                        else -> {
                            // 失败，允许重试并更新 UI
                            RxToast.warning("获取可提现金额失败，请重试")
                            activity.isSubmitting = false
                            activity.tv_can_reward_amount.text = "重试"
                            // The retry listener gets 0 here and 1 on a network failure. Only this
                            // branch changes the label text to "重试".
                            activity.tv_can_reward_amount.setOnClickListener(RememberUsernameClickListener(viewModel,0))
                        }
                    }
                } else {
                    // 发起提现请求
                    val rsp = status.rsp as GetSMSCodeRsp
                    // The withdrawal response is also read as GetSMSCodeRsp, and only code 1000
                    // counts as success.
                    when (rsp.code) {
                        1000 -> {
                            RxToast.success("提现发起成功，请等待到账")
                            // Result code 101 is handed back to the activity that started this
                            // screen, and then the screen finishes.
                            activity.setResult(101)
                            activity.finish()
                        }
                        else -> {
                            // The server message follows "提现失败:", and the screen stays open.
                            RxToast.warning("提现失败:${rsp.message}")
                        }
                    }
                }
            }

            is HttpStatus.Failure -> {
                /**
                 * 1、关闭 Loading
                 * 2、提示错误
                 */
                activity.rxDialogShapeLoading.cancel()
                // A failed fetch leaves the label text unchanged and only swaps in a retry
                // listener.
                if (status.reqType == HttpReqType.APPDATAINFO) {
                    // 获取可提现金额失败，请求类型为 HttpReqType.APPDATAINFO
                    RxToast.warning("获取可提现金额失败，请检查网络")
                    // As on a refused fetch, a later successful one does not send the withdrawal.
                    activity.isSubmitting = false
                    activity.tv_can_reward_amount.setOnClickListener(RememberUsernameClickListener(viewModel,1))
                } else {
                    // 发起提现失败
                    RxToast.warning("提现失败，请检查网络")
                }
            }

            // Null statuses are ignored.
            null -> {}
        }
    }
}
