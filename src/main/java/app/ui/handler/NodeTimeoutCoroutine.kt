/*
 * Counts down the activity's getNodeTimeOutNum once a second for 16 ticks. When the counter reads
 * 0, it hides loading and cancels profileJob. If switchToNextHost succeeds, it also clears the
 * saved node list, saves the subscription URL and restarts the app. Otherwise it shows a final
 * network error.
 */
package app.ui.handler

import com.pelvarel.vpn.common.log.Log
import com.tencent.mmkv.MMKV
import com.galdalio.clash.act.ChangeNodeTzActivity
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.view.RxToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 节点获取超时倒计时的 coroutine
 *
 * 调用链：
 * - 每秒递减一次超时计数，共 16 次；计数为 0 时隐藏 loading、取消 profileJob、
 *   尝试切换备用地址（switchToNextHost + restartApp）或提示网络失败
 */
class NodeTimeoutCoroutine(
    private val activity: ChangeNodeTzActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        repeat(16) {
            Log.d("GetNodeTimeOutNum==>${activity.getNodeTimeOutNum}")
            // The check runs before the decrement, so a start value of 5 triggers on the sixth
            // tick and values above 15 never reach 0. After triggering, the counter goes negative,
            // so this fires once per run.
            if (activity.getNodeTimeOutNum == 0) {
                activity.hideLoading()
                Log.d("stopTimer...")
                RxToast.error("获取节点失败...正在切换其他地址")
                // If switchToNextHost returns true, the saved node list is cleared and the app restarts;
                // otherwise fetching just stops.
                if (activity.switchToNextHost()) {
                    activity.profileJob?.cancel()
                    MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
                    activity.saveSubUrl()
                    MainApplication.restartApp(activity, StartTimerRestartCallback(activity))
                } else {
                    activity.profileJob?.cancel()
                    RxToast.error("获取全部线路失败...请切换网络重试")
                }
            }
            activity.getNodeTimeOutNum = activity.getNodeTimeOutNum - 1
            delay(1000L)
        }
    }
}
