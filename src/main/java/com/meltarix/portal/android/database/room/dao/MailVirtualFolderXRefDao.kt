/*
 * Maintains the mailVirtualFolderXRef link table, where each row ties a mail's local id to a
 * virtual folder id, and reads mails and virtual folders through it. Links are written in bulk
 * with REPLACE, found by joining mail on mail._id = mailId, and removed by mail ids, optionally
 * within one folder, while the mail rows stay in place. Several queries start from remote uids or
 * an account uid and reach the links through that join. One statement clears the isNew flag
 * directly on the mail table.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.MailIdEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import kotlinx.coroutines.flow.Flow

@Dao
abstract class MailVirtualFolderXRefDao : BaseDao<MailVirtualFolderXRefEntity>() {

    /**
     * REPLACE deletes any row that conflicts on a unique key and inserts the new one, so writing
     * an existing link again does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdateList(obj: List<MailVirtualFolderXRefEntity>)

    /**
     * The remote uids among [messageUids] whose mails are already linked to the virtual folder.
     */
    @Query(
        "SELECT remote_mail_uid FROM mailVirtualFolderXRef INNER JOIN mail ON mail._id = mailId " +
            "WHERE virtualFolderId = :virtualFolderId AND remote_mail_uid IN (:messageUids)"
    )
    /**
     * With messageUids a, b and c, where only b is linked, the result is [b], so a caller can skip
     * the uids already linked.
     */
    abstract fun getExistingMailIdsFor(virtualFolderId: Long, messageUids: List<String>): List<String>

    @Query(
        "SELECT virtualFolders.* FROM virtualFolders INNER JOIN mailVirtualFolderXRef ON " +
            "virtualFolders._id = mailVirtualFolderXRef.virtualFolderId WHERE " +
            "mailVirtualFolderXRef.mailId = :mailId"
    )
    /**
     * A mail linked to several virtual folders yields one entity per link.
     */
    abstract fun getVirtualFolderForMail(mailId: Long): List<VirtualFolderEntity>

    @Query(
        "DELETE FROM mailVirtualFolderXRef WHERE mailId IN(:mailIds) AND virtualFolderId = " +
            ":folderId"
    )
    /**
     * Removes links only within the given folder; the same mails stay linked to any other virtual
     * folder.
     */
    abstract fun removeXrefsFor(mailIds: List<Long>, folderId: Long)

    @Suppress("WrongConstant")
    @Query(
        "SELECT mailVirtualFolderXRef.mailId FROM mailVirtualFolderXRef WHERE " +
            "mailVirtualFolderXRef.virtualFolderId = :virtualFolderId"
    )
    /**
     * A null id compares as NULL and matches no link, giving an empty list.
     */
    abstract fun getMailIdsForVirtualFolderId(virtualFolderId: Long?): List<Long>

    @Query(
        "SELECT COUNT(*) FROM mailVirtualFolderXRef INNER JOIN mail ON mail._id = " +
            "mailVirtualFolderXRef.mailId WHERE mail.mailType = 'email' and " +
            "mailVirtualFolderXRef.virtualFolderId = :virtualFolderId"
    )
    /**
     * Counts only the links whose mail is of type 'email'; COUNT always returns one row, so a
     * value comes back even when nothing is linked.
     */
    abstract fun getNumberOfSyncedMails(virtualFolderId: Long): Int?

    @Query(
        "SELECT mail._id, mail.remote_mail_uid, mail.sender, mail.email_from, mail.folderId, " +
            "mail.bodyDownloaded, mail.preview, mail.account_id, length(preview)>0 AS hasPreviewImage, " +
            "mail.hasAttachments, mail.date, mail.mailType, null AS isRedundant FROM mail INNER JOIN " +
            "mailVirtualFolderXRef WHERE mailVirtualFolderXRef.virtualFolderId= :virtualFolderId AND " +
            "mail._id = mailVirtualFolderXRef.mailId AND mail._id not in (Select _id from mail WHERE " +
            "isAnswered = 1 OR isUnread = 0) ORDER BY date ASC"
    )
    /**
     * Same shape as MailDao.getSyncedMailIds, but the mails are picked through the links and
     * account_id is included: only unread, unanswered mails, oldest first.
     */
    abstract fun getSyncedMailIds(virtualFolderId: Long): List<MailIdEntity>

    @Query(
        "SELECT mailVirtualFolderXRef.virtualFolderId FROM mailVirtualFolderXRef INNER JOIN " +
            "virtualFolders WHERE mailVirtualFolderXRef.mailId IN (:updatedMailIds) AND " +
            "virtualFolders._id = mailVirtualFolderXRef.virtualFolderId"
    )
    /**
     * The join condition sits in WHERE; with no DISTINCT, a folder id repeats once for each listed
     * mail linked to it.
     */
    abstract fun getVirtualFolderIdsForMailIds(updatedMailIds: List<Long>): List<Long>

    /**
     * Removes every link of these mails, across all virtual folders.
     */
    @Query("DELETE FROM mailVirtualFolderXRef WHERE mailId IN(:mailIds)")
    abstract fun deleteByMailIds(mailIds: Set<Long>)

    /**
     * Writes to mail, not to the link table; the isNew = 1 test skips rows already at 0.
     */
    @Query("Update mail SET isNew = 0 Where isNew = 1 AND _id IN (:mailIds)")
    abstract suspend fun updateIsNewForMailsIn(mailIds: List<Long>)

    /**
     * The virtual folder's mails, filtered by read, attachment and starred state, newest first.
     */
    @Query(
        "SELECT mail.* FROM mail INNER JOIN mailVirtualFolderXRef ON mail._id = " +
            "mailVirtualFolderXRef.mailId WHERE mailVirtualFolderXRef.virtualFolderId = " +
            ":virtualFolderId AND isUnread IN (:isUnread) AND hasAttachments IN (:hasAttachments) AND " +
            "isStarred IN (:isStarred) ORDER BY date DESC"
    )
    /**
     * Unlike the MailDao lists, this query tests neither isHidden nor mailType.
     */
    abstract fun getVisibleMailsForVirtualFolder(
        virtualFolderId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>

    @Query(
        "SELECT mailVirtualFolderXRef.* FROM mailVirtualFolderXRef INNER JOIN mail ON mail._id = " +
            "mailVirtualFolderXRef.mailId WHERE mail.account_uid = :accountUuid"
    )
    /**
     * Returns the link rows of every mail stored for the account.
     */
    abstract suspend fun getXrefsForAccount(accountUuid: String): List<MailVirtualFolderXRefEntity>

    /**
     * IN with a single bound id acts as an equality test.
     */
    @Query("SELECT * FROM mailVirtualFolderXRef WHERE mailId IN( :mailId )")
    abstract fun getXrefsForMail(mailId: Long): List<MailVirtualFolderXRefEntity>
}
