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

/**
 * Room DAO for the cross references between mails and virtual folders.
 */
@Dao
abstract class MailVirtualFolderXRefDao : BaseDao<MailVirtualFolderXRefEntity>() {

    /**
     * REPLACE deletes a conflicting row and inserts the new one, so its other columns are
     * overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdateList(obj: List<MailVirtualFolderXRefEntity>)

    /**
     * This selects messageUid but filters on uid.
     */
    @Query("SELECT messageUid FROM MailVirtualFolderXRef " +
        "WHERE virtualFolderId = :virtualFolderId AND uid IN (:messageUids)")
    abstract fun getExistingMailIdsFor(virtualFolderId: Long, messageUids: List<String>): List<String>

    @Query("SELECT * FROM VirtualFolder " +
            "INNER JOIN MailVirtualFolderXRef " +
            "ON VirtualFolder.id = MailVirtualFolderXRef.virtualFolderId " +
            "WHERE MailVirtualFolderXRef.mailId = :mailId"
    )
    abstract fun getVirtualFolderForMail(mailId: Long): List<VirtualFolderEntity>

    @Query("DELETE FROM MailVirtualFolderXRef " +
            "WHERE mailId IN(:mailIds) " +
            "AND virtualFolderId = :folderId"
    )
    abstract fun removeXrefsFor(mailIds: List<Long>, folderId: Long)

    /**
     * A null virtualFolderId matches nothing.
     */
    @Suppress("WrongConstant")
    @Query("SELECT MailVirtualFolderXRef.mailId FROM MailVirtualFolderXRef " +
            "WHERE MailVirtualFolderXRef.virtualFolderId = :virtualFolderId"
    )
    abstract fun getMailIdsForVirtualFolderId(virtualFolderId: Long?): List<Long>

    /**
     * Only cross references whose mail has type 'Email' are counted.
     */
    @Query("SELECT COUNT(*) FROM MailVirtualFolderXRef INNER JOIN Mail ON Mail.id = MailVirtualFolderXRef.mailId WHERE Mail.messageType = 'Email' and MailVirtualFolderXRef.virtualFolderId = :virtualFolderId")
    abstract fun getNumberOfSyncedMails(virtualFolderId: Long): Int?

    @Query("SELECT Mail.id, Mail.uid, " +
            "Mail.senderName, " +
            "Mail.sender, " +
            "Mail.folderId, " +
            "Mail.bodyDownloadStatus," +
            "Mail.preview, " +
            "Mail.messageId, " +
            "Mail.accountId, " +
            "Mail.previewFileUri, " +
            "length(previewFileUri)>0 AS hasPreviewImage, " +
            "Mail.attachmentsExist, " +
            "Mail.sentDate, " +
            "Mail.messageType, " +
            "null AS isRedundant " +
            "FROM Mail INNER JOIN MailVirtualFolderXRef WHERE MailVirtualFolderXRef.virtualFolderId= :virtualFolderId AND Mail.id = MailVirtualFolderXRef.mailId AND Mail.id not in (Select mailId from MailIMAPFlags WHERE isAnswered = 1 OR isUnread = 0) ORDER BY sentDate ASC")
    abstract fun getSyncedMailIds(virtualFolderId: Long): List<MailIdEntity>

    @Query(
        "SELECT MailVirtualFolderXRef.virtualFolderId FROM MailVirtualFolderXRef " +
                "INNER JOIN VirtualFolder " +
                "WHERE MailVirtualFolderXRef.mailId IN (:updatedMailIds) " +
                "AND VirtualFolder.id = MailVirtualFolderXRef.virtualFolderId"
    )
    abstract fun getVirtualFolderIdsForMailIds(updatedMailIds: List<Long>): List<Long>

    @Query("DELETE FROM MailVirtualFolderXRef WHERE mailId IN(:mailIds)")
    abstract fun deleteByMailIds(mailIds: Set<Long>)

    /**
     * Rows that are already not new are skipped, so only mails that were flagged as new change.
     */
    @Query(
        "Update MailVirtualFolderXRef " +
            "SET isNewMail = 0 " +
            "Where isNewMail = 1 " +
            "AND mailId IN (:mailIds)"
    )
    abstract suspend fun updateIsNewForMailsIn(mailIds: List<Long>)

    /**
     * The INNER JOIN on MailIMAPFlags drops any mail that has no flags row.
     */
    @Query(
        "SELECT Mail.id, Mail.uid, attachmentsExist, sentDate, messageType, messageId, preview, sender" +
            ", senderName, subject, previewFileUri, isUnread, isForwarded, isAnswered, convHasFlag, convFlag FROM Mail" +
            " INNER JOIN MailVirtualFolderXRef ON Mail.id = MailVirtualFolderXRef.mailId" +
            " INNER JOIN MailIMAPFlags ON Mail.id = MailIMAPFlags.mailId" +
            " WHERE MailVirtualFolderXRef.virtualFolderId = :virtualFolderId" +
            " AND isUnread IN (:isUnread) AND attachmentsExist IN (:hasAttachments)  AND isStarred IN (:isStarred)" +
            " ORDER BY sentDate DESC"
    )
    abstract fun getVisibleMailsForVirtualFolder(
        virtualFolderId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>

    @Query("SELECT MailVirtualFolderXRef.* FROM MailVirtualFolderXRef" +
            " INNER JOIN " +
            " MAIL ON MAIL.id = MailVirtualFolderXRef.mailId" +
            " WHERE MAIL.accountUuid = :accountUuid")
    abstract suspend fun getXrefsForAccount(accountUuid: String): List<MailVirtualFolderXRefEntity>

    @Query("SELECT * FROM MailVirtualFolderXRef " +
        "WHERE mailId IN( :mailId )")
    abstract fun getXrefsForMail(mailId: Long): List<MailVirtualFolderXRefEntity>
}
