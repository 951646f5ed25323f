/*
 * Lists the picker's apps by label as text views and reports a tap to the single listener set from
 * outside.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * The apps of the picker's grid, by their names.
 */
class SharingPickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items = emptyList<PickerItem>()
    private var listener: OnPickerItemClickListener? = null

    fun setItems(items: List<PickerItem>) {
        this.items = items
        // The whole list is replaced and every row redrawn, with no diffing.
        @Suppress("NotifyDataSetChanged")
        notifyDataSetChanged()
    }

    fun setOnPickerItemClickListener(listener: OnPickerItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = items.size

    /**
     * The layout's root must be a TextView, because onBindViewHolder casts itemView to one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.cloud_item_picker_app, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only AppItem is expected here.
        val item = items[position] as PickerItem.AppItem
        (holder.itemView as TextView).text = item.label
        // The listener is read at tap time, so one set after binding still gets the tap; with no
        // listener the tap is dropped.
        holder.itemView.setOnClickListener { listener?.onPickerItemClicked(item) }
    }
}
