package app.ui.handler

import android.content.Intent
import com.galdalio.clash.act.ChangeNodeTzActivity
import com.galdalio.clash.fragment.home.HomeFragment
import kotlinx.coroutines.CoroutineScope

/**
 * 自动选择节点结果 coroutine
 *
 * 调用链：
 * - 以结果码 3 返回 select_node_name = "自动选择" 的 Intent 并退出
 */
class AutoSelectResultCoroutine(
    private val activity: ChangeNodeTzActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val intent = Intent()
        intent.putExtra("select_node_name", "自动选择")
        intent.putExtra("vpn_is_runing", activity.vpnIsRunning)
        // The caller gets result code 3 with the fixed name 自动选择 and the current vpnIsRunning
        // value, then the screen closes.
        activity.setResult(HomeFragment.CHECK_NODE_RESULT_CODE, intent)
        activity.finish()
    }
}
