package com.meltarix.portal.adapter

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.mail.mailsync.data.Folders
import com.meltarix.portal.android.mail.types.FolderTypes

/**
 * Brings the service's changes to what the app shows.
 */
class RestUiController(private val mailDatabase: MailDatabase) {

    /**
     * Stores the account's IMAP folders as the service lists them: new ones are added, known ones
     * (by identifier) take the listed name, path and type and keep their sync state, the others are
     * deleted with their mails. A new inbox is part of the unified inbox.
     */
    fun updateFoldersStructure(account: Account, folders: List<Folders>) {
        val folderDao = mailDatabase.folderDao()
        // One transaction, so readers never see a half-applied folder list.
        mailDatabase.runInTransaction {
            val stored = folderDao.getFolders(account.uuid).associateBy { it.uid }
            // Folders without an identifier cannot be matched: they are never added, and they keep
            // no stored folder from being deleted.
            val listed = folders.filter { it.folderIdentifier != null }
            listed.forEach { folder ->
                val name = folder.attribute.folderName
                // A folder without a path uses its name as the path.
                val path = folder.folderPath ?: name
                // Missing or unknown type keys make a plain folder.
                val type = SPECIAL_FOLDER_TYPES[folder.attribute.folderType] ?: FolderTypes.FOLDER_TYPE_DEFAULT
                val existing = stored[folder.folderIdentifier]
                if (existing == null) {
                    folderDao.insert(
                        FolderEntity(
                            uid = folder.folderIdentifier!!, accountUuid = account.uuid, accountId = account.id, name = name, path = path,
                            type = type, isPartOfAUnifiedInbox = type == FolderTypes.FOLDER_TYPE_INBOX,
                        ),
                    )
                } else {
                    // copy keeps the row id, the sync state and the unified-inbox flag; only name,
                    // path and type change.
                    folderDao.updateNonSuspend(existing.copy(name = name, path = path, type = type))
                }
            }
            // Stored folders whose identifier is no longer listed, by row id. Their mails are
            // deleted before the folders themselves.
            val gone = stored.values.filter { folder -> listed.none { it.folderIdentifier == folder.uid } }.map { it.id }
            gone.forEach { mailDatabase.mailDao().deleteAllMailsInFolder(it) }
            folderDao.deleteFolders(gone)
        }
    }

    private companion object {
        /** The folder types by the service's keys of the special folders; other folders are plain ones. */
        val SPECIAL_FOLDER_TYPES = mapOf(
            "INBOX" to FolderTypes.FOLDER_TYPE_INBOX,
            "DRAFTS" to FolderTypes.FOLDER_TYPE_DRAFTS,
            "SENT" to FolderTypes.FOLDER_TYPE_SENT,
            "TRASH" to FolderTypes.FOLDER_TYPE_TRASH,
            "OUTBOX" to FolderTypes.FOLDER_TYPE_OUTBOX,
            "SPAM" to FolderTypes.FOLDER_TYPE_SPAM,
            "ARCHIV" to FolderTypes.FOLDER_TYPE_ARCHIVE,
        )
    }
}
