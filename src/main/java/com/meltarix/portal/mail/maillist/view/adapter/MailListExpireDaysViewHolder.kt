package com.meltarix.portal.mail.maillist.view.adapter

import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.view.ExpireDaysHeaderView

/**
 * The header telling after how many days the folder's mails are deleted, with its empty button.
 */
class MailListExpireDaysViewHolder(
    private val mailListRow: ExpireDaysHeaderView,
    private val mailListItemActions: MailListItemActions,
) : RecyclerView.ViewHolder(mailListRow) {

    /**
     * This header's empty button always shows. Its listener is replaced on each bind with the
     * current folder update.
     */
    fun bind(folderUpdate: MailListAdapterFolderUpdate) {
        mailListRow.setExpiryDays(folderUpdate.folderExpiryDays)
        mailListRow.emptyButton.setOnClickListener { mailListItemActions.onEmptyFolderClicked(folderUpdate) }
    }
}
