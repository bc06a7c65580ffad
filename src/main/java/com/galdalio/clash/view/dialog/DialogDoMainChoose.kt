package com.galdalio.clash.view.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galdalio.clash.R
import com.galdalio.clash.entity.DomainItemBean
import com.tencent.mmkv.MMKV

/**
 * The API host choice shown when a request to the server fails: the hosts kept from the last
 * look-up (MMKV "router_host"), the one in use ("current_host") marked. Picking a host makes it the
 * host in use and tells the [OnListItemListener]; the try button retries with the host in use and
 * the cancel button gives up, both through the [OnTryButtonListener].
 */
class DialogDoMainChoose(context: Context?) : Dialog(context!!) {

    interface OnListItemListener {
        fun listItemClick()
    }

    interface OnTryButtonListener {
        fun tryButton()

        fun cancel()
    }

    /** Set by [setOnListItemListener] (or the four-argument constructor) before the dialog shows. */
    lateinit var onDomainListItemListener: OnListItemListener
        private set
    private var onTryButtonListener: OnTryButtonListener? = null
    val domainListAdapter = DomainListAdapter()

    /**
     * As above with both listeners; [hostsFetched] is the outcome of the host look-up that ran just
     * before (the list shows the kept hosts either way).
     */
    constructor(
        context: Context?,
        hostsFetched: Boolean,
        listItemListener: OnListItemListener,
        tryButtonListener: OnTryButtonListener,
    ) : this(context) {
        onDomainListItemListener = listItemListener
        onTryButtonListener = tryButtonListener
    }

    init {
        setContentView(R.layout.dialog_domain_choose)
        setCancelable(false)
        val kv = MMKV.defaultMMKV()
        val hosts = kv.decodeStringSet("router_host").orEmpty().sorted()
        val current = kv.decodeString("current_host", "").orEmpty()
        domainListAdapter.setNewInstance(hosts.map { DomainItemBean(it) }.toMutableList())
        domainListAdapter.selectedPosition = hosts.indexOf(current)
        val list = findViewById<RecyclerView>(R.id.rv_domain_list)
        list.layoutManager = LinearLayoutManager(getContext())
        list.adapter = domainListAdapter
        domainListAdapter.setOnItemClickListener { _, _, position -> onHostPicked(position) }
        findViewById<TextView>(R.id.tv_domain_try).setOnClickListener { onTryButtonListener?.tryButton() }
        findViewById<TextView>(R.id.tv_domain_cancel).setOnClickListener {
            val listener = onTryButtonListener
            if (listener != null) listener.cancel() else dismiss()
        }
    }

    fun setOnListItemListener(listener: OnListItemListener) {
        onDomainListItemListener = listener
    }

    fun setOnTryButtonListener(listener: OnTryButtonListener) {
        onTryButtonListener = listener
    }

    private fun onHostPicked(position: Int) {
        val item = domainListAdapter.getItem(position)
        if (!TextUtils.isEmpty(item.address)) {
            MMKV.defaultMMKV().encode("current_host", item.address)
        }
        domainListAdapter.notifyItemChanged(domainListAdapter.selectedPosition)
        domainListAdapter.selectedPosition = if (domainListAdapter.selectedPosition != position) position else -1
        domainListAdapter.notifyItemChanged(position)
        onDomainListItemListener.listItemClick()
    }

    /** The host rows; the selected one is checked. */
    class DomainListAdapter : BaseQuickAdapter<DomainItemBean, BaseViewHolder>(R.layout.item_domain_choose) {
        var selectedPosition: Int = -1

        override fun convert(holder: BaseViewHolder, item: DomainItemBean) {
            holder.setText(R.id.tv_domain_address, item.address)
            holder.setVisible(R.id.iv_domain_selected, holder.layoutPosition == selectedPosition)
        }
    }
}
