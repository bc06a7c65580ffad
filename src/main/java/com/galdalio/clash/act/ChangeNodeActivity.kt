package com.galdalio.clash.act

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.adapter.TaggedCallbackAdapter
import app.ui.handler.ActionRunnable
import app.ui.handler.AutoSelectResultCoroutine
import app.ui.handler.BackPressClickListener
import app.ui.handler.selectNodeResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galdalio.clash.R
import com.galdalio.clash.entity.ClashNodebBean
import com.galdalio.clash.fragment.NewAccFragment
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.view.adapter.NodeTzListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * The node choice opened from the main screen (request code 2): the node screen's list from the
 * subscription, refresh, speed test and host switch, where a row is picked and goes back to the
 * caller (result code 3, "select_node_name"). The automatic row lets the core pick the fastest
 * node; any other row selects that node in the core.
 */
class ChangeNodeActivity : ChangeNodeTzActivity() {

    val nodeAdapter: NodeTzListAdapter
        get() = nodeListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTitleBar(getString(R.string.select_line))
        findViewById<AppCompatImageView>(R.id.aiBack).setOnClickListener(BackPressClickListener(this, 0))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackPressClickListener(this, 1))
        nodeAdapter.setOnItemClickListener { adapter, view, position -> pick(adapter, view, position) }
    }

    /** The speed test counts the home page's connection too (the drawer's node screen counts its own). */
    override fun onClick(v: View?) {
        val drawerRunning = NewAccFragment.clashRunning
        NewAccFragment.clashRunning = drawerRunning || HomeFragment.clashRunning
        try { super.onClick(v) } finally { NewAccFragment.clashRunning = drawerRunning }
    }

    override fun setNewData(list: List<ClashNodebBean>) {
        runOnUiThread(ActionRunnable(0, list, this))
    }

    override fun onStart() {
        super.onStart()
        // Without the subscription's profile the update finds nothing to fetch: this creates it,
        // and its first fetch publishes the node list.
        launch(Dispatchers.IO) { SetSubUrlTask(this@ChangeNodeActivity).run() }
    }

    /**
     * Selects the picked row in the core, then, once that work is done (leaving earlier would
     * cancel it with this screen's scope), hands the choice back.
     */
    private fun pick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val node = adapter.getItem(position) as ClashNodebBean
        val auto = node.name == "自动选择"
        val work = startedBy { TaggedCallbackAdapter(this, if (auto) 3 else 2).onItemClick(adapter, view, position) }
        launch {
            work.joinAll()
            if (auto) AutoSelectResultCoroutine(this@ChangeNodeActivity)(this) else selectNodeResult(node, this@ChangeNodeActivity)
        }
    }

    /** The jobs that [action] starts in this screen's scope. */
    private fun startedBy(action: () -> Unit): List<Job> {
        val before = coroutineContext.job.children.toSet()
        action()
        return coroutineContext.job.children.filter { it !in before }.toList()
    }
}
