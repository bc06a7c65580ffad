package app.adapter

import kotlinx.coroutines.launch

// placeholder: completed by issue 12 — the first-commit TaggedCallbackAdapter.kt stays on the exclusion
// list until the classes of its other kinds exist; when it comes off, delete this file. Only the node
// lists' item clicks (kinds 2 and 3, issue 8) are served here, copied verbatim.
class TaggedCallbackAdapter(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : com.chad.library.adapter.base.listener.OnItemClickListener {

    override fun onItemClick(
        adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>,
        view: android.view.View,
        position: Int,
    ) {
        when (kind) {
            2 -> with(target as com.galdalio.clash.act.ChangeNodeActivity) {
                val item = adapter.getItem(position) as com.galdalio.clash.entity.ClashNodebBean
                com.pelvarel.vpn.common.log.Log.i("select_node : " + item.name)
                com.tencent.mmkv.MMKV.defaultMMKV().encode("node_select_name_key", item.name)
                // The old row is refreshed before the index changes, so it redraws as unselected.
                nodeListAdapter.notifyItemChanged(nodeListAdapter.selectedPosition)
                // Tapping the selected row again clears the selection to -1 instead of keeping it.
                nodeListAdapter.selectedPosition = if (nodeListAdapter.selectedPosition != position) position else -1
                nodeListAdapter.notifyItemChanged(position)
                // The node switch runs on the IO dispatcher, after the name has already been
                // persisted.
                launch(kotlinx.coroutines.Dispatchers.IO) {
                    com.pelvarel.vpn.common.log.Log.i("select_node : 切换节点")
                    com.galdalio.clash.utils.PelvarelHelper.pelvarel.selector(item.name)
                }
            }
            3 -> with(target as com.galdalio.clash.act.ChangeNodeTzActivity) {
                val item = adapter.getItem(position) as com.galdalio.clash.entity.ClashNodebBean
                com.pelvarel.vpn.common.log.Log.i("select_node : " + item.name)
                com.tencent.mmkv.MMKV.defaultMMKV().encode("node_select_name_key", item.name)
                nodeListAdapter.notifyItemChanged(nodeListAdapter.selectedPosition)
                nodeListAdapter.selectedPosition = if (nodeListAdapter.selectedPosition != position) position else -1
                nodeListAdapter.notifyItemChanged(position)
                launch(kotlinx.coroutines.Dispatchers.IO) {
                    com.galdalio.clash.utils.AutoSelectNode.selectFastestNowServer()
                }
            }
        }
    }
}
