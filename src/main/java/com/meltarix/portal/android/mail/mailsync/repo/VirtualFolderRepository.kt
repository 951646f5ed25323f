package com.meltarix.portal.android.mail.mailsync.repo

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.model.Folder.VirtualFolder

/**
 * The virtual folders, their sync state and their links to mails in the mail database.
 */
class VirtualFolderRepository(private val database: MailDatabase) {

    /**
     * A getter, so each use asks the database for the dao; nothing is held from construction.
     */
    private val virtualFolderDao get() = database.virtualFolderDao()
    private val xRefDao get() = database.mailVirtualFolderXRefDao()

    /**
     * Null when no row has the folder's id.
     */
    fun getVirtualFolder(folder: VirtualFolder): VirtualFolderEntity? = virtualFolderDao.getVirtualFolder(folder.folderId)

    /**
     * The folder is no longer refreshing; a [finished] sync also stamps its time.
     */
    fun updateBaseFolderSyncState(folder: VirtualFolder, finished: Boolean) =
        virtualFolderDao.setSyncState(folder.folderId, finished, System.currentTimeMillis())

    /**
     * Unlinks the folder's mails beyond its [maximumNumberOfMails] newest.
     */
    fun removeRemovableMessagesOutsideOfSyncInterval(folder: VirtualFolder, maximumNumberOfMails: Int) =
        virtualFolderDao.unlinkMailsBeyond(folder.folderId, maximumNumberOfMails)

    /**
     * A folder with no counted links gives 0 when the dao returns null.
     */
    fun getNumberOfSyncedMails(folder: VirtualFolder): Int = xRefDao.getNumberOfSyncedMails(folder.folderId) ?: 0

    /**
     * Null while the folder has no sync point.
     */
    fun getSyncPointDateInMillis(folder: VirtualFolder): Long? =
        virtualFolderDao.getVirtualFolder(folder.folderId)?.syncPoint?.takeIf { it > 0 }

    /**
     * The date is stored as given; getSyncPointDateInMillis reads 0 or less as no sync point.
     */
    fun setSyncPointDate(folder: VirtualFolder, date: Long) = virtualFolderDao.setSyncPoint(folder.folderId, date)

    fun updateFolderEtag(folder: VirtualFolder, etag: String?) = virtualFolderDao.setEtag(folder.folderId, etag)

    /**
     * Stamps the current time along with the count and the etag.
     */
    fun updateFolderData(folder: VirtualFolder, totalCount: Int, etag: String?) =
        virtualFolderDao.setFolderData(folder.folderId, totalCount, etag, System.currentTimeMillis())

    /**
     * The account's IMAP folder with the service's [folderIdentifier].
     */
    fun getMailFolder(accountUuid: String, folderIdentifier: String): FolderEntity? =
        database.folderDao().getFolder(accountUuid, folderIdentifier)

    /** The uids of the account's mails, newest first. */
    fun getRemoteMailUuids(accountUuid: String): List<String> = database.mailDao().getRemoteMailUuidsNewestFirst(accountUuid)

    /**
     * The ids of the folder's mails, less [excludedMailIds].
     */
    fun getMails(folder: VirtualFolder, excludedMailIds: Set<Long>): List<Long> =
        xRefDao.getMailIdsForVirtualFolderId(folder.folderId) - excludedMailIds

    /**
     * All links of the mail, across every virtual folder it is in.
     */
    fun getXrefsForMail(mailId: Long): List<MailVirtualFolderXRefEntity> = xRefDao.getXrefsForMail(mailId)
}
