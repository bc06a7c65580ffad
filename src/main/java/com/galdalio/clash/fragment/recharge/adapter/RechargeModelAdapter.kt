/*
 * Flattens grouped pay methods into one list and binds each row as "payChannel · payParam". A tap
 * passes that row's entity to the listener given to setListener. The group keys are dropped, and
 * the rows follow the map's value order.
 */
package com.galdalio.clash.fragment.recharge.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdalio.clash.R
import com.galdalio.clash.entity.RechargeModelEntity

/** The pay methods of an order, in their payModel groups, one row a method. */
class RechargeModelAdapter : RecyclerView.Adapter<RechargeModelAdapter.Holder>() {

    interface RechargeModelClickListener {
        fun onItemClick(rcEntity: RechargeModelEntity?)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_pay_method)
    }

    private var methods: List<RechargeModelEntity> = emptyList()
    private var listener: RechargeModelClickListener? = null

    fun setPayMethodGroups(groups: Map<Int, List<RechargeModelEntity>>, context: Context) {
        // Row order follows the map's iteration order. For example, a LinkedHashMap {2:[a],
        // 1:[b,c]} gives rows a, b, c.
        methods = groups.values.flatten()
        // The whole list is rebound, because the old and new lists share no positions that could
        // be diffed here.
        notifyDataSetChanged()
    }

    fun setListener(listener: RechargeModelClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_pay_method, parent, false))

    override fun getItemCount() = methods.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val method = methods[position]
        holder.name.text = "${method.payChannel} · ${method.payParam}"
        // With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(method) }
    }
}
