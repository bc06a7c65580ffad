package app.ui.handler

import com.tencent.mmkv.MMKV
import com.galdalio.clash.act.ChangeNodeActivity
import com.galdalio.clash.act.ChangeNodeTzActivity
import com.galdalio.clash.entity.ClashNodebBean

// placeholder: completed by issue 12 — the first-commit ActionRunnable.kt stays on the exclusion list
// until the classes of its other kinds exist; when it comes off, delete this file. Only the node
// lists (kinds 0 and 1, issue 8) are served here, copied verbatim.
class ActionRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                (first as MutableList<ClashNodebBean>?)?.let { list ->
                    (second as ChangeNodeActivity).nodeAdapter.setNewInstance(list)
                    // The stored selection is matched by node name. Every matching index is passed
                    // to setSelectedPosition in ascending order, so with duplicate names the last
                    // match is set last. If no name matches, the selection is never set here.
                    val currentSelect = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
                    for (i in list.indices) {
                        if (list[i].name == currentSelect) (second as ChangeNodeActivity).nodeAdapter.setSelectedPosition(i)
                    }
                    (second as ChangeNodeActivity).nodeAdapter.notifyDataSetChanged()
                }
            }
            1 -> {
                (first as MutableList<ClashNodebBean>?)?.let { list ->
                    (second as ChangeNodeTzActivity).nodeListAdapter.setNewInstance(list)
                    // This branch works the same way as kind 0, but on the list adapter of
                    // ChangeNodeTzActivity.
                    val currentSelect = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
                    for (i in list.indices) {
                        if (list[i].name == currentSelect) {
                            (second as ChangeNodeTzActivity).nodeListAdapter.setSelectedPosition(i)
                        }
                    }
                    (second as ChangeNodeTzActivity).nodeListAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
