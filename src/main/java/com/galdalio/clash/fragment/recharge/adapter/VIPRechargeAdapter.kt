/*
 * Shows Grade rows with name and yuan amount and keeps the index of the last tapped row. On a tap
 * it rebinds the old and new rows, then hands that Grade to the listener.
 */
package com.galdalio.clash.fragment.recharge.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdalio.clash.R
import com.galdalio.clash.net.http.entity.Grade

/** The plans of MemberRechargeActivity, two a row; the tapped one is marked and reported. */
class VIPRechargeAdapter : RecyclerView.Adapter<VIPRechargeAdapter.Holder>() {

    interface VIPRechargeItemClickListener {
        fun onItemClick(grade: Grade?)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_grade_name)
        val amount: TextView = view.findViewById(R.id.tv_grade_amount)
    }

    private var grades: List<Grade> = emptyList()
    private var listener: VIPRechargeItemClickListener? = null
    /**
     * -1 means nothing is picked. setGradeList resets to it, so a new list starts unmarked.
     */
    private var selected = -1

    fun setGradeList(list: List<Grade>, context: Context) {
        grades = list
        selected = -1
        notifyDataSetChanged()
    }

    fun setListener(listener: VIPRechargeItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_recharge_grade, parent, false))

    override fun getItemCount() = grades.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val grade = grades[position]
        holder.name.text = grade.name
        holder.amount.text = "￥${grade.amount}"
        holder.itemView.isSelected = position == selected
        holder.itemView.setOnClickListener {
            val old = selected
            // bindingAdapterPosition is read at tap time rather than captured at bind time, so it
            // gives the row's current adapter position.
            selected = holder.bindingAdapterPosition
            // Rebinding both rows moves the mark: the old row clears, and the new one is drawn
            // selected by the check in onBindViewHolder.
            notifyItemChanged(old)
            notifyItemChanged(selected)
            listener?.onItemClick(grades[selected])
        }
    }
}
