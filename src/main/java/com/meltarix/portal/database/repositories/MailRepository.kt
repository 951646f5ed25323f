package com.meltarix.portal.database.repositories

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.orm.toMail
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType

/**
 * The mails in the mail database, for the inbox-ad code and the folder sync.
 */
class MailRepository(private val database: MailDatabase) {

    /**
     * Unlinks every inbox ad from the virtual folders it shows in.
     */
    fun deleteAllInboxAds() = database.mailDao().deleteAllInboxAds()

    /**
     * Unlinks the account's inbox ads the user swiped away; true when there was one.
     */
    fun deleteAllSwipedInboxAdsForAccount(accountId: Long): Boolean =
        database.mailDao().deleteAllSwipedInboxAdsForAccount(accountId, "1", MessageType.EMAIL_AD.text) > 0

    /**
     * Deletes the folder's mails beyond its [maximumNumberOfMails] newest and answers the virtual
     * folders that this leaves without mails.
     */
    fun removeRemovableMessagesOutsideOfSyncInterval(
        accountUuid: String,
        folder: Folder.ImapFolder,
        maximumNumberOfMails: Int,
    ): List<Folder.VirtualFolder> = database.runInTransaction<List<Folder.VirtualFolder>> {
        // Ids of the mails past the newest [maximumNumberOfMails], read before anything is
        // deleted.
        val mailIds = database.mailDao().getMailIdsBeyond(accountUuid, folder.folderId, maximumNumberOfMails)
        val xRefDao = database.mailVirtualFolderXRefDao()
        // Collected before the delete, while the mail to virtual folder links still exist; a set,
        // so each virtual folder is checked once.
        val virtualFolderIds = mailIds.flatMap { mailId -> xRefDao.getXrefsForMail(mailId).map { it.virtualFolderId } }.toSet()
        // Deleted in chunks of 950 ids so each statement stays under SQLite's default limit of 999
        // bound variables; 2000 ids take three deletes.
        mailIds.chunked(CHUNK_SIZE).forEach { database.mailDao().deleteByIds(it) }
        // A null count reads as 0; only virtual folders left with no synced mails are answered.
        virtualFolderIds.filter { (xRefDao.getNumberOfSyncedMails(it) ?: 0) == 0 }.map { Folder.VirtualFolder(it) }
    }

    fun getNumberOfSyncedMails(accountUuid: String, folder: Folder.ImapFolder): Int =
        database.mailDao().getNumberOfSyncedMails(accountUuid, folder.folderId)

    /** The uids of the folder's mails, newest first. */
    fun getRemoteMailUids(folder: Folder.ImapFolder, accountId: Long): List<String> =
        database.mailDao().getMailUidsNewestFirst(folder.folderId, accountId)

    /**
     * Null when the folder holds no mail with that uid.
     */
    fun getMail(folder: Folder.ImapFolder, remoteMailUid: String): Mail? =
        database.mailDao().findMail(folder.folderId, remoteMailUid)?.toMail()

    fun deleteAllMailsInFolder(folder: Folder.ImapFolder) = database.mailDao().deleteAllMailsInFolder(folder.folderId)

    private companion object {
        const val CHUNK_SIZE = 950
    }
}
