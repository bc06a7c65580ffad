/*
 * Binds each Grade row with its name and a yuan-prefixed amount, and draws selected the one row
 * whose layout position equals the stored index.
 */
package com.galdalio.clash.fragment.recharge.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galdalio.clash.R
import com.galdalio.clash.net.http.entity.Grade

/** The plans of RechargeFragment; the row at selectorPosition is marked. */
class RechargeListAdapter : BaseQuickAdapter<Grade, BaseViewHolder>(R.layout.item_recharge_grade) {

    /**
     * -1 marks no row.
     */
    private var selected = -1

    val selectorPosition: Int get() = selected

    fun setSelectorPosition(position: Int) {
        // Only stores the index; rows show the new mark when they are next bound.
        selected = position
    }

    override fun convert(holder: BaseViewHolder, item: Grade) {
        holder.setText(R.id.tv_grade_name, item.name)
        holder.setText(R.id.tv_grade_amount, "￥${item.amount}")
        holder.itemView.isSelected = holder.layoutPosition == selected
    }
}
