/*
 * Binds each activity's title and content into an item_activity row, showing missing text as
 * empty. Each row gets a click handler built from this adapter and the item.
 */
package com.galdalio.clash.view.adapter

import app.ui.handler.DialogActionClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galdalio.clash.R
import com.galdalio.clash.net.http.entity.Activity_

/** The activities list; a tap on an entry goes to itemChildClickListener. */
class GetActivityAdapter : BaseQuickAdapter<Activity_, BaseViewHolder>(R.layout.item_activity), LoadMoreModule {

    interface OnMyItemChildClickListener {
        fun onMyItemChildClickListener(activity: Activity_)
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so it has to
     * be set before rows can be tapped.
     */
    lateinit var itemChildClickListener: OnMyItemChildClickListener

    override fun convert(holder: BaseViewHolder, item: Activity_) {
        holder.setText(R.id.tv_activity_title, item.title.orEmpty())
        holder.setText(R.id.tv_activity_content, item.content.orEmpty())
        holder.itemView.setOnClickListener(DialogActionClickListener(6, this, item))
    }
}
