package com.meltarix.portal.mail.maillist.ui

import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.mail.maillist.view.adapter.MailListMailViewHolder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.ui.maillist.oneinbox.MailListVirtualFolderItem

/**
 * What the mail list's rows ask of the screen that shows them (the mail list fragment).
 */
interface MailListItemActions {

    /**
     * Opens the mail of the list; the permissions tell which smart inbox categories its account
     * may use.
     */
    fun onMailClicked(
        mailList: MailList,
        item: MailListMailItem,
        smartInboxAccountPermissions: MailListMailViewHolder.SmartInboxAccountPermissions,
    )

    /**
     * Selects or unselects the row.
     */
    fun onContactBadgeClicked(item: MailListItem)

    fun onStarClicked(item: MailListMailItem)

    /**
     * The row's delete confirmation, shown after the row was swiped, was confirmed.
     */
    fun onDeleteConfirmed(item: MailListMailItem)

    /**
     * Takes any row; the list fragment acts only on MailListInboxAdItem rows and ignores the rest.
     */
    fun onInboxAdClicked(item: MailListItem)

    /**
     * The row stands for another folder; the list fragment hands it, with the current account, to
     * the host to show.
     */
    fun onOneInboxFolderClicked(item: MailListVirtualFolderItem)

    /**
     * The footer asks for the folder's next page of mails.
     */
    fun onLoadMoreClicked()

    /**
     * Deletes every mail of the folder.
     */
    fun onEmptyFolderClicked(folderUpdate: MailListAdapterFolderUpdate)
}
