package com.meltarix.portal.mail.maillist.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.view.EmptyFolderHeaderView

/**
 * The header of a trash or spam folder, with its empty button unless the folder has nothing left
 * to empty.
 */
class MailListEmptyFolderViewHolder(
    private val mailListRow: EmptyFolderHeaderView,
    private val mailListItemActions: MailListItemActions,
) : RecyclerView.ViewHolder(mailListRow) {

    /**
     * By default the button shows. The listener is set again on each bind, so a click reports the
     * latest folder update.
     */
    fun bind(folderUpdate: MailListAdapterFolderUpdate, isEmptyButtonHidden: Boolean = false) {
        mailListRow.setExpiryDays(folderUpdate.folderExpiryDays)
        mailListRow.emptyButton.visibility = if (isEmptyButtonHidden) View.GONE else View.VISIBLE
        mailListRow.emptyButton.setOnClickListener { mailListItemActions.onEmptyFolderClicked(folderUpdate) }
    }
}
