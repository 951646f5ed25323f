/*
 * Converts a Folders response into a VirtualFolderEntity that stores the folder's account, name,
 * type, message counts and remote query links.
 */
package com.meltarix.portal.android.mail.mailsync.data

import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity

internal fun Folders.toFolderEntity(
    accountUuid: String,
    accountId: Long,
    lastSyncedInMillis: Long,
    sortKey: Long? = null
): VirtualFolderEntity {
    return VirtualFolderEntity(
        remoteUid = virtualFolderIdentifier!!,
        accountUid = accountUuid,
        accountId = accountId,
        name = attribute.folderName,
        remoteQuery = links!!.mails!!.href,
        type = attribute.folderType,
        unreadCount = quota.unreadMessages,
        totalMailCount = quota.totalMessages,
        lastSynced = lastSyncedInMillis,
        sortKey = sortKey ?: DEFAULT_SORT_KEY,
        newMessages = quota.newMessages,
        newMailsQuery = links?.newMails?.href ?: "",
        clearNewQuery = links?.clearNew?.href ?: ""
    )
}

private const val DEFAULT_SORT_KEY = 0L
