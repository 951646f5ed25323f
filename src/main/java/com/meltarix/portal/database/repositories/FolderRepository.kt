package com.meltarix.portal.database.repositories

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.model.Folder

/**
 * The mail folders in the mail database, for the app and the folder sync.
 */
class FolderRepository(private val database: MailDatabase) {

    /**
     * Forgets every folder's and virtual folder's etag, so the next sync fetches them whole.
     */
    fun resetAllFoldersEtags() {
        // One transaction, so folders and virtual folders never end up with only one side's etags
        // cleared.
        database.runInTransaction {
            database.folderDao().resetEtags()
            database.virtualFolderDao().resetEtags()
        }
    }

    /**
     * Null when no folder row has the folder's id.
     */
    fun getMailFolder(folder: Folder.ImapFolder): MailFolder? = database.folderDao().getFolderById(folder.folderId)?.let(::MailFolder)

    /**
     * The account's folder of that type (FolderTypes).
     */
    fun getMailFolder(accountId: Long, folderType: Int): MailFolder? = database.folderDao().getFolderByType(accountId, folderType)?.let(::MailFolder)

    /**
     * Does nothing when the account has no folder of that type.
     */
    suspend fun setFolderTypeIsRefreshing(accountId: Long, folderType: Int, isRefreshing: Boolean) {
        getMailFolder(accountId, folderType)?.let { database.folderDao().setCurrentlyRefreshing(it.id, isRefreshing) }
    }

    /**
     * The folder is no longer refreshing; a [finished] sync also stamps its time.
     */
    fun updateBaseFolderSyncState(folder: Folder.ImapFolder, finished: Boolean) =
        database.folderDao().setSyncState(folder.folderId, finished, System.currentTimeMillis())

    /**
     * Clears only these virtual folders' etags; an empty list writes nothing.
     */
    fun resetVirtualFoldersEtags(folders: List<Folder.VirtualFolder>) =
        folders.forEach { database.virtualFolderDao().setEtag(it.folderId, null) }

    /**
     * Null while the folder has no sync point.
     */
    fun getSyncPointDateInMillis(folder: Folder.ImapFolder): Long? =
        database.folderDao().getFolderById(folder.folderId)?.syncPoint?.takeIf { it > 0 }

    /**
     * [date] is in epoch milliseconds; a value of 0 or less reads back as no sync point.
     */
    fun setSyncPointDate(folder: Folder.ImapFolder, date: Long) = database.folderDao().setSyncPoint(folder.folderId, date)

    /**
     * Null clears the etag, so the next sync fetches the folder whole.
     */
    fun updateFolderEtag(folder: Folder.ImapFolder, etag: String?) = database.folderDao().setEtag(folder.folderId, etag)

    /**
     * Total count and etag in one write; a total count of 0 makes [MailFolder.isEmpty] true.
     */
    fun updateFolderData(folder: Folder.ImapFolder, totalCount: Int, etag: String?) =
        database.folderDao().setFolderData(folder.folderId, totalCount, etag)
}
