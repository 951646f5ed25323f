package com.meltarix.portal.ui.maillist.view.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.meltarix.portal.mail.maillist.data.MailListItem

/**
 * Tells the mail list's rows apart by kind and id and compares their contents by equality. With
 * animations switched off no row matches an old one, so the new list replaces the old one as a
 * whole instead of moving and changing rows one by one.
 */
class MailListItemDiffUtilCallBackNew : DiffUtil.ItemCallback<MailListItem>() {

    // Set on the main thread, read by the diff on a background thread.
    @Volatile
    private var areAnimationsEnabled = true

    /**
     * Takes effect on the next diff. A diff already running can see both values, because each call
     * reads the field again.
     */
    fun setAreAnimationsEnabled(enabled: Boolean) {
        areAnimationsEnabled = enabled
    }

    /**
     * The class check keeps rows of different kinds that share an id number from counting as the
     * same row.
     */
    override fun areItemsTheSame(oldItem: MailListItem, newItem: MailListItem): Boolean =
        areAnimationsEnabled && oldItem.javaClass == newItem.javaClass && oldItem.id == newItem.id

    // Rows without content of their own (footer, expire days) are new instances on every update
    // and compare unequal, so they are simply rebound.
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: MailListItem, newItem: MailListItem): Boolean = oldItem == newItem
}
