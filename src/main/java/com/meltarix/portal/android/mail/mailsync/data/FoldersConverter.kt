package com.meltarix.portal.android.mail.mailsync.data

import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity

/**
 * Requires virtualFolderIdentifier, links and links.mails to be non-null; a null in any throws
 * NullPointerException.
 */
internal fun Folders.toFolderEntity(
    accountUUid: String,
    accountId: Long,
    lastSyncedInMillis: Long,
    sortKey: Long? = null
): VirtualFolderEntity {
    return VirtualFolderEntity(
        virtualFolderId = virtualFolderIdentifier!!,
        accountUuid = accountUUid,
        accountId = accountId,
        name = attribute.folderName,
        selfLink = links!!.mails!!.href,
        type = attribute.folderType,
        unreadMessageCount = quota.unreadMessages,
        messageCount = quota.totalMessages,
        lastSynced = lastSyncedInMillis,
        sortKey = sortKey ?: DEFAULT_SORT_KEY,
        newMessagesCount = quota.newMessages,
        newMailsLink = links?.newMails?.href ?: "",
        clearNewMailsLink = links?.clearNew?.href ?: ""
    )
}

private const val DEFAULT_SORT_KEY = 0L
