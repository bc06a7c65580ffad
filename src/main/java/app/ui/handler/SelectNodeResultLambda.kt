/*
 * Hands the chosen node name and the VPN running flag back to the caller under
 * CHECK_NODE_RESULT_CODE, then closes the node picker.
 */
package app.ui.handler

import android.content.Intent
import com.galdalio.clash.act.ChangeNodeActivity
import com.galdalio.clash.entity.ClashNodebBean
import com.galdalio.clash.fragment.home.HomeFragment

suspend fun selectNodeResult(node: ClashNodebBean, activity: ChangeNodeActivity) {
    val intent = Intent().apply {
        putExtra("select_node_name", node.name)
        putExtra("vpn_is_runing", activity.vpnIsRunning)
    }
    // setResult comes before finish so the intent reaches the caller.
    activity.setResult(HomeFragment.CHECK_NODE_RESULT_CODE, intent)
    activity.finish()
}
