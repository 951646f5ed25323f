package com.meltarix.portal.trackandtrace.ui.orders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row that shows nothing: an item not loaded yet, or one the list can't show.
 */
class EmptyItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
