/*
 * A plain RecyclerView adapter over a list of app entries. notifyAdapter swaps the list and stores
 * the context used to load icons from the package manager. Each bound row shows the label, the
 * icon and a chosen or unchosen mark, and gets a click handler built from this adapter and its
 * view holder. The click interface receives the whole list and a position.
 */
package com.galdalio.clash.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.handler.DialogActionClickListener
import com.galdalio.clash.R
import com.galdalio.clash.entity.AppInfoEntity

/** The installed apps of the per-app proxy list: icon, label, and whether the app is chosen. */
class InstallApplicationAdapter : RecyclerView.Adapter<InstallApplicationAdapter.InstallApplicationViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(items: MutableList<AppInfoEntity>, position: Int)
    }

    var items: MutableList<AppInfoEntity> = ArrayList()
    var itemClickListener: OnItemClickListener? = null
    private var context: Context? = null

    /** Shows [list]; [context] gives the apps' icons. */
    fun notifyAdapter(list: MutableList<AppInfoEntity>, context: Context) {
        // No refresh is requested here, so the new list shows only once the caller notifies a
        // change.
        this.items = list
        this.context = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstallApplicationViewHolder =
        InstallApplicationViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_install_application, parent, false)
        )

    override fun onBindViewHolder(holder: InstallApplicationViewHolder, position: Int) {
        val info = items[position]
        holder.label.text = info.label
        // Any exception from the lookup, such as for an uninstalled package, or a context not yet
        // set, leaves the icon empty.
        holder.icon.setImageDrawable(
            try {
                context?.packageManager?.getApplicationIcon(info.packageName)
            } catch (e: Exception) {
                null
            }
        )
        // The choose flag alone picks between the two drawables.
        holder.chosen.setImageResource(if (info.choose) R.drawable.ic_xianzhong else R.drawable.mode_unchecked)
        holder.itemView.setOnClickListener(DialogActionClickListener(7, this, holder))
    }

    override fun getItemCount(): Int = items.size

    class InstallApplicationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_app_icon)
        val label: TextView = view.findViewById(R.id.tv_app_label)
        val chosen: ImageView = view.findViewById(R.id.iv_app_chosen)
    }
}
