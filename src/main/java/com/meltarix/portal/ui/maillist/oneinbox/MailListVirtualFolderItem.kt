package com.meltarix.portal.ui.maillist.oneinbox

import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.model.Folder

/**
 * A One Inbox folder row over the inbox's mails: the folder, its type (FolderTypes), name and
 * number of unread mails. Its id is negative so it never meets a mail's.
 */
data class MailListVirtualFolderItem(
    val folder: Folder,
    val type: Int,
    val name: String,
    val unreadCount: Int,
) : MailListItem() {
    /**
     * For example, folder id 5 gives -1005. Folder ids of 0 or more keep every id at -1000 or
     * below.
     */
    override val id = -1000L - folder.folderId
}
