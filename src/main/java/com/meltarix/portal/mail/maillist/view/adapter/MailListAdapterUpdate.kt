package com.meltarix.portal.mail.maillist.view.adapter

import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.model.MailList

/**
 * The folder facts the list's headers and footer depend on; expiry days are 0 for a folder whose
 * mails stay.
 */
data class MailListAdapterFolderUpdate(
    val folderType: Int,
    val folderId: Long,
    val folderExpiryDays: Int = 0,
)

/**
 * What the list shows next: the mail list with its One Inbox folder rows, its rows and the number
 * of the trash's subfolders.
 */
data class MailListAdapterUpdate(
    val mailList: MailList?,
    val oneInboxFolders: List<MailListItem>,
    val folderUpdate: MailListAdapterFolderUpdate,
    val newListItems: List<MailListItem>,
    val trashSubFoldersCount: Int = 0,
)
