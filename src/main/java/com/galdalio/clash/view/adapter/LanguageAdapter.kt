/*
 * Shows language entries in item_language rows: the name, a description, and a check mark visible
 * only for the selected entry. notifyAdapter replaces the list, keeps the context for inflating
 * and redraws every row. Both properties have private setters, so setListener is the only way to
 * set the click listener from outside. Each row's click goes to a handler built from this adapter
 * and the holder.
 */
package com.galdalio.clash.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.handler.DialogActionClickListener
import com.galdalio.clash.R
import com.galdalio.clash.entity.LanguageInfoEntity

/** The rows of the language dialog: each language with its hint line, the one in use checked. */
class LanguageAdapter : RecyclerView.Adapter<LanguageAdapter.LanguageAdapterViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(items: List<LanguageInfoEntity>, position: Int)
    }

    var items: List<LanguageInfoEntity> = emptyList()
        private set
    var itemClickListener: OnItemClickListener? = null
        private set
    private var context: Context? = null

    @SuppressLint("NotifyDataSetChanged")
    fun notifyAdapter(list: List<LanguageInfoEntity>, context: Context) {
        items = list
        this.context = context
        // The whole list is refreshed, since the new list may differ in size and in which entry is
        // selected.
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageAdapterViewHolder =
        LanguageAdapterViewHolder(
            LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_language, parent, false)
        )

    override fun onBindViewHolder(holder: LanguageAdapterViewHolder, position: Int) {
        val item = items[position]
        holder.languageTv.text = item.language
        holder.describeTv.text = item.describe
        // INVISIBLE rather than GONE, so the mark keeps its space whether checked or not.
        holder.selectedIv.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener(DialogActionClickListener(8, this, holder))
    }

    override fun getItemCount(): Int = items.size

    class LanguageAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val languageTv: TextView = view.findViewById(R.id.tv_language)
        val describeTv: TextView = view.findViewById(R.id.tv_language_describe)
        val selectedIv: ImageView = view.findViewById(R.id.iv_language_selected)
    }
}
