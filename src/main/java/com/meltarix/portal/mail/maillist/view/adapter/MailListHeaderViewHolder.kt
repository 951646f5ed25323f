package com.meltarix.portal.mail.maillist.view.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.R

/**
 * A Today / Yesterday / Older section header row; the adapter sets its title.
 */
class MailListHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Null if the row's layout has no R.id.title.
     */
    val title: TextView? = view.findViewById(R.id.title)
}
