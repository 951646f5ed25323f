package com.meltarix.portal.android.database.room.dao

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailIdEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.MailStarredEntity
import com.meltarix.portal.android.database.room.entities.NotificationMailView
import com.meltarix.portal.android.database.utils.FTSSanitizer
import com.meltarix.portal.model.MessageType
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow
import timber.log.Timber

/**
 * Room DAO for the Mail table. Every query here runs against the Room database, and the Flow and
 * Flowable variants emit again whenever a table they read from changes.
 */
@Suppress("TooManyFunctions")
@Dao
abstract class MailDao : BaseDao<MailEntity>() {

    /**
     * Despite the name, this emits the ids of every mail of the account, not only shopping mails.
     * It re-emits on any change to Mail, so collectors see it as an update signal.
     */
    @Query("SELECT id FROM Mail WHERE accountUuid = :accountUid")
    abstract fun getShoppingMailUpdates(accountUid: String): Flow<List<Long>>

    /**
     * hasHTMLBody and hasPreviewImage are derived in SQL. length() of NULL is NULL, so a mail with
     * no URI gets NULL here, not 0, and the entity must accept that.
     */
    @Query(
        "SELECT id, uid, folderId, preview, bodyFileUri, bodyFileSize, bodyDownloadState, messageType, " +
            "length(htmlBodyFileUri)>0 AS hasHTMLBody, length(previewFileUri)>0 AS hasPreviewImage " +
            "FROM Mail " +
            "WHERE folderId = :folderId " +
            "AND hidden = 0 " +
            "ORDER BY sentDate DESC"
    )
    /**
     * Hidden mails are excluded and the newest sent mail comes first.
     */
    abstract fun getMailsByFolderIdFlow(folderId: Long): Flow<List<MailListEntity>>

    /**
     * DISTINCT guards against the LEFT JOIN on Folder multiplying rows. Folders of type 5 are left
     * out.
     */
    @Query(
        "SELECT DISTINCT id, uid, folderId, preview, bodyFileUri, bodyFileSize, bodyDownloadState, messageType, " +
            "length(htmlBodyFileUri)>0 AS hasHTMLBody, length(previewFileUri)>0 AS hasPreviewImage " +
            "FROM Mail " +
            "LEFT JOIN Folder ON Mail.folderId = Folder.id " +
            "WHERE isHidden = 0 AND folderType != 5 AND " +
            "Folder.accountId = :accountId " +
            "ORDER BY sentDate DESC"
    )
    /**
     * The account filter is applied through Folder.accountId, so a mail whose folder row is
     * missing never matches.
     */
    abstract fun getMailsByAccountIdFlow(accountId: Long): Flow<List<MailListEntity>>

    @Query("SELECT id FROM Mail ORDER BY sentDate DESC")
    abstract fun getMailIdsFlow(): Flow<List<Long>>

    /**
     * The result spans all accounts. The IMAP flags come from MailIMAPFlags, and a mail without a
     * flags row gets NULL flags from the LEFT JOIN.
     */
    @Query(
        "SELECT Mail.id, Mail.uid, preview, bodyFileUri, previewFileUri, " +
            "htmlBodyFileUri, isUnread, attachmentsExist, isForwarded, isAnswered, " +
            "bodyFileSize, bodyDownloadState, messageType " +
            "FROM Mail " +
            "LEFT JOIN Folder ON Mail.folderId = Folder.id " +
            "LEFT JOIN MailIMAPFlags ON Mail.id = MailIMAPFlags.mailId " +
            "WHERE folderType != 5 AND isHidden = 0 " +
            "ORDER BY sentDate DESC"
    )
    abstract fun getMailsFlow(): Flow<List<MailListEntity>>

    @Query("SELECT * FROM Mail WHERE folderId = :folderId")
    abstract fun getMails(folderId: Long): List<MailListEntity>

    /**
     * An empty remoteMailUids list expands to IN (), which matches no rows.
     */
    @Query(
        "SELECT Mail.id, Mail.uid, folderId, preview, bodyDownloadState, accountId, messageType, " +
            "length(previewFileUri)>0 AS hasPreviewImage " +
            "FROM Mail " +
            "WHERE accountId = :accountId AND Mail.uid IN (:remoteMailUids) "
    )
    abstract suspend fun getMailsByRemoteUids(
        accountId: Long,
        remoteMailUids: List<String>
    ): List<MailListEntity>

    @Query("SELECT id FROM Mail WHERE accountUuid = :accountUuid")
    abstract suspend fun getMailIdsByAccountUuid(accountUuid: String): List<Long>

    /**
     * Mails with no bodyFileUri are the ones whose body still has to be fetched.
     */
    @Query(
        "SELECT id, uid, folderId, preview, bodyFileUri, bodyFileSize, bodyDownloadState, accountId " +
            "FROM Mail " +
            "WHERE bodyFileUri IS NULL AND accountId = :accountId AND folderId = :folderId"
    )
    abstract fun getAllMessagesWithPreviewToDownload(accountId: Long, folderId: Long): List<MailEntity>

    /**
     * This join has no ON clause tying MailVirtualFolderXRef.mailId to Mail.id, so every mail of
     * the account pairs with each xref row of the virtual folder.
     */
    @Query(
        "SELECT id, uid, folderId, preview, bodyFileUri, bodyFileSize, bodyDownloadState, accountId " +
            "FROM Mail " +
            "INNER JOIN MailVirtualFolderXRef " +
            "WHERE MailVirtualFolderXRef.virtualFolderId = :virtualFolderId " +
            "AND accountId = :accountId " +
            "AND bodyFileUri IS NULL"
    )
    abstract fun getAllMessagesWithPreviewToDownloadForVirtualFolder(
        accountId: Long,
        virtualFolderId: Long
    ): List<MailEntity>

    @Query(
        "SELECT id, uid, folderId, preview, bodyFileUri, bodyFileSize, bodyDownloadState, accountId " +
            "FROM Mail " +
            "WHERE bodyFileUri IS NULL AND " +
            "accountUuid = :accountUuid AND " +
            "Mail.uid IN (:mailUuids) "
    )
    abstract fun getAllMessagesWithPreviewToDownload(
        accountUuid: String,
        mailUuids: List<String>
    ): List<MailEntity>

    /**
     * This comma join drops any mail whose folderId has no Folder row. The messageType is exposed
     * under the alias mailMessageType.
     */
    @Query("SELECT id, folderType, Mail.messageType as mailMessageType, accountId FROM Mail, Folder WHERE Mail.id = :id AND Mail.folderId = Folder.id LIMIT 1")
    abstract suspend fun getById(id: Long): MailEntity

    @Query("SELECT id, folderType, Mail.messageType as mailMessageType, accountId FROM Mail, Folder WHERE Mail.id = :id AND Mail.folderId = Folder.id LIMIT 1")
    abstract fun getByIdFlow(id: Long): Flow<MailEntity>

    @Query("SELECT id, folderType, Mail.messageType as mailMessageType, accountId FROM Mail, Folder WHERE Mail.id = :id AND Mail.folderId = Folder.id LIMIT 1")
    abstract fun getByIdFlowable(id: Long): Flowable<MailEntity>

    /**
     * Joining MailXRefAttachment can return one row per attachment for the same mail, since there
     * is no DISTINCT or GROUP BY. Only mails with an empty filePath and type 'Email' pass the
     * filter.
     */
    @Query(
        "SELECT Mail.id, Mail.uid, preview, bodyFileUri, previewFileUri, " +
        "htmlBodyFileUri, isUnread, attachmentsExist, isForwarded, isAnswered, " +
        "bodyFileSize, bodyDownloadState, messageType, sentDate, subject, isStarred, senderName, recipientListTo " +
        "FROM Mail " +
        "LEFT JOIN Folder ON Mail.folderId = Folder.id " +
        "LEFT JOIN MailIMAPFlags ON Mail.id = MailIMAPFlags.mailId " +
        "LEFT JOIN MailXRefAttachment ON Mail.id = MailXRefAttachment.mailId " +
        "WHERE folderType != 5 AND " +
        "Mail.accountId = :accountId AND " +
        "isPartOfAFavoritesAccountFlow = 1 AND " +
        "length(filePath) = 0 AND messageType = 'Email' AND isHidden = 0 " +
        "AND isUnread IN (:isUnread) AND attachmentsExist IN (:hasAttachments)  AND isStarred IN (:isStarred) " +
        "ORDER BY sentDate DESC"
    )
    /**
     * Each filter list works as a whitelist: passing [true, false] disables that filter, and an
     * empty list returns nothing.
     */
    abstract fun getFavoritesFolderMailFlow(
        accountId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>

    /**
     * unreadStates is a Set, so passing {true, false} counts every starred mail of the account.
     */
    @Query(
        "SELECT COUNT(*) FROM Mail " +
            "WHERE accountUuid = :accountUid AND isStarred = 1 AND isUnread IN (:unreadStates)"
    )
    abstract fun getFavouriteMailsCount(accountUid: String, unreadStates: Set<Boolean>): Int

    /**
     * The subquery concatenates attachment positions with spaces, for example positions 0 and 2
     * give "0 2". GROUP BY id collapses each mail to a single row, and SUM over isForwarded or
     * isAnswered becomes 1 if any grouped row is set.
     */
    @Suppress("LongParameterList")
    @Query(
        "SELECT Mail.id, Mail.uid, accountId, sentDate, messageType, Mail.preview, attachmentsExist, isUnread, " +
            "subject, senderName, previewFileUri, folderId, localBodyFilePath, items, " +
            "CASE SUM(isForwarded) WHEN 0 THEN 0 ELSE 1 END AS group_is_forwarded, " +
            "CASE SUM(isAnswered) WHEN 0 THEN 0 ELSE 1 END AS group_is_replied, * " +
            "FROM Mail " +
            "LEFT JOIN (SELECT GROUP_CONCAT(position, ' ') as items, mailId as positionId " +
            "FROM MailXRefAttachment " +
            "GROUP BY mailId) " +
            "ON Mail.id = positionId " +
            "WHERE accountId = :accountId AND folderId = :folderId " +
            "AND messageType IN (:mailTypes) " +
            "AND Mail.hidden = 0 " +
            "AND isUnread IN (:isUnread) " +
            "AND attachmentsExist IN (:hasNonInlineAttachments) " +
            "AND isStarred IN (:isStarred) " +
            "GROUP BY id ORDER BY sentDate DESC"
    )
    /**
     * The defaults match every read, attachment and starred state, and only the email and email-ad
     * message types.
     */
    abstract fun getMailsForFolder(
        accountId: Long,
        folderId: Long,
        isUnread: List<Boolean> = listOf(true, false),
        hasNonInlineAttachments: List<Boolean> = listOf(true, false),
        isStarred: List<Boolean> = listOf(true, false),
        mailTypes: List<String> = listOf(MessageType.EMAIL.text, MessageType.EMAIL_AD.text)
    ): List<MailListEntity>

    /**
     * The caller builds the SQL and owns the returned Cursor, which it must close.
     */
    @RawQuery
    abstract fun getMailCursor(sqLiteQuery: SupportSQLiteQuery): Cursor

    @Query(
        "SELECT Mail.id, Mail.uid, preview, bodyFileUri, " +
            "previewFileUri, htmlBodyFileUri, isUnread, " +
            "attachmentsExist, isForwarded, isAnswered, " +
            "bodyFileSize, bodyDownloadState, messageType, " +
            "sentDate, subject, isStarred, senderName, " +
            "recipientListTo " +
            "FROM Mail " +
            "LEFT JOIN Folder ON Mail.folderId = Folder.id " +
            "LEFT JOIN MailIMAPFlags ON Mail.id = MailIMAPFlags.mailId " +
            "LEFT JOIN MailXRefAttachment ON Mail.id = MailXRefAttachment.mailId " +
            "WHERE Mail.folderId = :folderId " +
            "AND isHidden = 0 " +
            "AND isUnread IN (:isUnread) " +
            "AND attachmentsExist IN (:hasAttachments)  " +
            "AND isStarred IN (:isStarred) " +
            "ORDER BY sentDate DESC"
    )
    abstract fun getVisibleMailsByFolderIdFlow(
        folderId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>

    /**
     * This has the same grouping and flag aggregation as getMailsForFolder, but runs across every
     * folder that is flagged as part of the unified inbox.
     */
    @Suppress("LongParameterList")
    @Query(
        "SELECT Mail.id, Mail.uid, accountId, sentDate, messageType, " +
            "Mail.preview, attachmentsExist, isUnread, " +
            "subject, senderName, previewFileUri, folderId, " +
            "localBodyFilePath, items, " +
            "CASE SUM(isForwarded) WHEN 0 THEN 0 ELSE 1 END AS group_is_forwarded, " +
            "CASE SUM(isAnswered) WHEN 0 THEN 0 ELSE 1 END AS group_is_replied, * " +
            "FROM Mail " +
            "LEFT JOIN (SELECT GROUP_CONCAT(position, ' ') as items, mailId as positionId " +
            "FROM MailXRefAttachment " +
            "GROUP BY mailId) " +
            "ON Mail.id = positionId " +
            "WHERE folderId IN " +
            "(SELECT id FROM Folder " +
            "WHERE folderType IN (:folderTypes) " +
            "AND isPartOfAUnifiedInbox = 1) " +
            "AND messageType IN (:mailTypes) " +
            "AND Mail.hidden = 0 " +
            "AND isUnread IN (:isUnread) " +
            "AND attachmentsExist IN (:hasNonInlineAttachments)  " +
            "AND isStarred IN (:isStarred) " +
            "GROUP BY id ORDER BY sentDate DESC"
    )
    /**
     * By default only folder types 0 and 6 are included, with the email type alone.
     */
    abstract fun getMailsForUnifiedInbox(
        isUnread: List<Boolean>,
        hasNonInlineAttachments: List<Boolean>,
        isStarred: List<Boolean>,
        mailTypes: List<String> = listOf(MessageType.EMAIL.text),
        folderTypes: List<Int> = listOf(0, 6)
    ): List<MailListEntity>

    /**
     * The folder types 0 and 6 are fixed in the SQL here, unlike getMailsForUnifiedInbox, where
     * they are a parameter.
     */
    @Query(
        "SELECT Mail.id, Mail.uid, preview, bodyFileUri, " +
            "previewFileUri, htmlBodyFileUri, isUnread, " +
            "attachmentsExist, isForwarded, isAnswered, " +
            "bodyFileSize, bodyDownloadState, messageType, " +
            "sentDate, subject, isStarred, senderName, " +
            "recipientListTo " +
            "FROM Mail " +
            "LEFT JOIN Folder ON Mail.folderId = Folder.id " +
            "LEFT JOIN MailIMAPFlags ON Mail.id = MailIMAPFlags.mailId " +
            "LEFT JOIN MailXRefAttachment ON Mail.id = MailXRefAttachment.mailId " +
            "WHERE folderId IN " +
            "(SELECT id FROM Folder " +
            "WHERE folderType IN (0,6) " +
            "AND isPartOfAUnifiedInbox = 1) " +
            "AND isHidden = 0 " +
            "AND isUnread IN (:isUnread) " +
            "AND attachmentsExist IN (:hasAttachments) " +
            "AND isStarred IN (:isStarred) " +
            "ORDER BY sentDate DESC"
    )
    abstract fun getUnifiedInboxMailFlow(
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>

    /**
     * The hidden state is not filtered here; only the type 'Email' and the uid list restrict the
     * result.
     */
    @Query(
        "SELECT Mail.id, Mail.uid, preview, bodyFileUri, " +
            "previewFileUri, htmlBodyFileUri, isUnread, " +
            "attachmentsExist, isForwarded, isAnswered, " +
            "bodyFileSize, bodyDownloadState, messageType, " +
            "sentDate, subject, isStarred, senderName, " +
            "recipientListTo, Mail.uid " +
            "FROM Mail " +
            "LEFT JOIN Folder ON Mail.folderId = Folder.id " +
            "LEFT JOIN MailIMAPFlags ON Mail.id = MailIMAPFlags.mailId " +
            "LEFT JOIN MailXRefAttachment ON Mail.id = MailXRefAttachment.mailId " +
            "WHERE messageType is 'Email' " +
            "AND Mail.uid IN (:remoteMailUids) " +
            "ORDER BY sentDate DESC"
    )
    abstract fun getVisibleMailsFlowByRemoteMailUids(remoteMailUids: List<String>): Flow<List<MailListEntity>>

    /**
     * MATCH runs on the full-text table. Results are ordered by its rank, so the best match comes
     * first, rather than by date.
     */
    @Query(
        "SELECT MailFullText.rowid, Mail.id, " +
            "Mail.uid, preview, bodyFileUri, " +
            "previewFileUri, htmlBodyFileUri, isUnread, " +
            "attachmentsExist, isForwarded, isAnswered, " +
            "bodyFileSize, bodyDownloadState, messageType, " +
            "sentDate, subject, isStarred, senderName, recipientListTo " +
            "FROM Mail " +
            "LEFT JOIN Folder ON Mail.folderId = Folder.id " +
            "LEFT JOIN MailIMAPFlags ON Mail.id = MailIMAPFlags.mailId " +
            "LEFT JOIN MailXRefAttachment ON Mail.id = MailXRefAttachment.mailId " +
            "INNER JOIN (SELECT rowid, * FROM MailFullText WHERE MailFullText MATCH :searchQuery) AS MailFullText "  +
            "ON Mail.id = MailFullText.mailId " +
            "WHERE accountId = :accountId " +
            "AND messageType = :typeEmail " +
            "ORDER BY MailFullText.rank"
    )
    /**
     * Only the sanitizing wrappers at the bottom of this class call this. A raw query string can
     * hold FTS syntax that makes MATCH fail.
     */
    protected abstract fun innerGetFullTextSearchFlow(
        searchQuery: String,
        accountId: Long,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>>

    @Query(
        "SELECT MailFullText.rowid, Mail.id, " +
            "Mail.uid, preview, bodyFileUri, " +
            "previewFileUri, htmlBodyFileUri, isUnread, " +
            "attachmentsExist, isForwarded, isAnswered, " +
            "bodyFileSize, bodyDownloadState, messageType, " +
            "sentDate, subject, isStarred, senderName, recipientListTo " +
            "FROM Mail " +
            "LEFT JOIN Folder ON Mail.folderId = Folder.id " +
            "LEFT JOIN MailIMAPFlags ON Mail.id = MailIMAPFlags.mailId " +
            "LEFT JOIN MailXRefAttachment ON Mail.id = MailXRefAttachment.mailId " +
            "INNER JOIN (SELECT rowid, * FROM MailFullText WHERE MailFullText MATCH :searchQuery) AS MailFullText " +
            "ON Mail.id = MailFullText.mailId " +
            "WHERE messageType = :typeEmail " +
            "ORDER BY MailFullText.rank"
    )
    protected abstract fun innerGetFullTextSearchFlow(
        searchQuery: String,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>>

    /**
     * An empty collection deletes nothing.
     */
    @Query("DELETE FROM Mail WHERE id IN(:mailIds)")
    abstract fun deleteByIds(mailIds: Collection<Long>)

    /**
     * The ON-less join to MailVirtualFolderXRef is restricted in WHERE by Mail.id = mailId.
     */
    @Query(
        "SELECT DISTINCT id, uid, folderId, preview, bodyFileUri, bodyFileSize, bodyDownloadState, messageType, " +
            "length(htmlBodyFileUri)>0 AS hasHTMLBody, length(previewFileUri)>0 AS hasPreviewImage " +
            "FROM Mail " +
            "LEFT JOIN Folder ON Mail.folderId = Folder.id " +
            "INNER JOIN MailVirtualFolderXRef " +
            "WHERE accountId = :accountId AND MailVirtualFolderXRef.virtualFolderId= :folderId " +
            "AND Mail.id = MailVirtualFolderXRef.mailId " +
            "ORDER BY sentDate DESC"

    )
    abstract fun getInboxAdsByFolderId(
        accountId: Long,
        folderId: Long
    ): List<MailEntity>

    /**
     * With the default limit of Int.MAX_VALUE, every row is returned. A null folderId matches no
     * rows, because in SQL, = NULL is never true.
     */
    @Query(
        "SELECT * " +
            "FROM Mail " +
            "WHERE folderId = :folderId " +
            "LIMIT :limit"
    )
    abstract suspend fun getInboxAdsInImapFolder(
        folderId: Long?,
        limit: Int = Int.MAX_VALUE,
    ): List<MailEntity>

    /**
     * This removes only the cross references of non-email mails. The Mail rows themselves stay.
     */
    @Query(
        "DELETE FROM MailVirtualFolderXRef " +
            "WHERE mailId IN (SELECT id FROM Mail WHERE messageType != 'Email')"
    )
    abstract fun deleteAllInboxAds()

    @Suppress("LongParameterList")
    @Query(
        "DELETE FROM MailVirtualFolderXRef " +
            "WHERE mailId IN ( " +
            "SELECT id FROM Mail " +
            "LEFT JOIN Folder ON Mail.folderId = Folder.id " +
            "INNER JOIN MailSwiped ON Mail.id = MailSwiped.mailId " +
            "WHERE Mail.isHidden = :hiddenValue " +
            "AND Mail.messageType = :mailType " +
            "AND Folder.accountId = :accountId)"
    )
    /**
     * hiddenValue is compared as text against isHidden. The function returns the number of xref
     * rows deleted.
     */
    abstract fun deleteAllSwipedInboxAdsForAccount(
        accountId: Long,
        hiddenValue: String,
        mailType: String
    ): Int

    /**
     * COUNT always yields a single row, so LIMIT 1 has no effect. The result is the number of
     * matching mails, and 0 means none.
     */
    @Query(
        "SELECT COUNT(id) FROM Mail " +
            "WHERE Mail.accountUuid = :accountUuid AND Mail.messageType = :mailType " +
            "AND isHidden = :hiddenValue LIMIT 1"
    )
    abstract fun areInboxAdsHidden(
        accountUuid: String,
        hiddenValue: String = "1",
        mailType: String = MessageType.EMAIL.text
    ): Int

    /**
     * This deletes the email-ad rows of the account outright.
     */
    @Query(
        "DELETE FROM Mail " +
            "WHERE accountUuid = :accountUuid AND messageType = :mailType"
    )
    abstract fun deleteEmailAdsForOrderCategory(
        accountUuid: String,
        mailType: String = MessageType.EMAIL_AD.text
    )

    @Query("SELECT uid FROM Mail WHERE accountUuid = :accountUuid AND messageType = :mailType")
    abstract fun getAllRemoteMailUuids(
        accountUuid: String,
        mailType: String
    ): List<String>

    @Query("SELECT uid FROM MAIL WHERE accountuuid = :accountUuid")
    abstract fun getAllRemoteMailUuids(accountUuid: String): List<String>

    /**
     * The column written here is bodyDownloadStatus, while the list queries above read
     * bodyDownloadState.
     */
    @Query("UPDATE Mail SET bodyDownloadStatus = :bodyDownloaded WHERE id = :mailId")
    abstract fun updateMailBodyState(mailId: Long, bodyDownloaded: Int)

    @Query("SELECT * FROM Mail WHERE id = :mailId")
    @Transaction
    abstract suspend fun getMail(mailId: Long): MailEntity

    @Query("SELECT * FROM Mail WHERE id = :mailId")
    @Transaction
    abstract fun getMailBlocking(mailId: Long): MailEntity

    @Query("DELETE FROM Mail WHERE folderId = :folderId")
    abstract fun deleteAllMailsInFolder(folderId: Long)

    @Query(
        "UPDATE Mail SET bodyFileUri = :localBodyUri, " +
            "bodyDownloadStatus = :bodyDownloaded, " +
            "hasImages = :hasImages " +
            "WHERE id = :mailId"
    )
    abstract fun updateMailHTMLBodyState(
        mailId: Long,
        localBodyUri: String?,
        bodyDownloaded: Int,
        hasImages: Boolean
    )

    @Query(
        "UPDATE Mail " +
            "SET bodyFileUri = :textBody, " +
            "previewFileUri = :preview, " +
            "bodyDownloadStatus = :previewStatus " +
            "WHERE id = :mailId"
    )
    abstract fun updateMailPreview(
        mailId: Long,
        textBody: String?,
        preview: String?,
        previewStatus: Int
    )

    /**
     * This matches on uid alone, across every account.
     */
    @Query("UPDATE Mail SET isUnread = :isUnread WHERE uid = :inboxAdUid")
    abstract fun updateInboxAdReadState(inboxAdUid: String, isUnread: Boolean)

    @Query("UPDATE Mail SET isUnread = :isUnread WHERE id IN (:mailIds)")
    abstract fun updateMailUnreadState(mailIds: List<Long>, isUnread: Boolean)

    @Query(
        "UPDATE Mail " +
            "SET isStarred = :isStarred " +
            "WHERE accountUuid = :accountUuid " +
            "AND uid IN (:remoteMailUids)"
    )
    abstract fun updateMailStarredState(
        accountUuid: String,
        remoteMailUids: Collection<String>,
        isStarred: Boolean
    )

    /**
     * Despite the name, this counts every mail whose uid is in the list, whatever its read state.
     */
    @Query("SELECT COUNT(*) FROM Mail WHERE Mail.uid in(:remoteUids)")
    abstract fun getUnreadCount(remoteUids: List<String>): Int

    @Query(
        "UPDATE Mail " +
            "SET isStarred = :isStarred " +
            "WHERE id IN (:mailIds)"
    )
    abstract fun updateMailStarredState(mailIds: List<Long>, isStarred: Boolean)

    /**
     * This deletes by uid across all accounts, with no account filter.
     */
    @Query("DELETE FROM Mail WHERE uid in(:remoteMailUids)")
    abstract fun deleteByUids(remoteMailUids: Collection<String>)

    @Query(
        "UPDATE Mail " +
            "SET folderId = :folderId " +
            "WHERE accountUuid = :accountUuid " +
            "AND uid IN (:remoteMailUids)"
    )
    abstract fun moveMails(
        accountUuid: String,
        remoteMailUids: Collection<String>,
        folderId: Long
    )

    @Query(
        "UPDATE Mail " +
            "SET hidden = :isHidden " +
            "WHERE id IN (:mailIds)"
    )
    abstract fun updateMailsHiddenState(mailIds: Array<Long>, isHidden: Int)

    @Query(
        "UPDATE Mail " +
            "SET isForwarded = :state " +
            "WHERE id = :mailId"
    )
    abstract fun updateMailForwardedState(mailId: Long, state: Boolean)

    @Query(
        "UPDATE Mail " +
            "SET isAnswered = :state " +
            "WHERE id = :mailId"
    )
    abstract fun updateMailAnsweredState(mailId: Long, state: Boolean)

    /**
     * The values returned are distinct folder ids, not folder types.
     */
    @Query(
        "SELECT DISTINCT folderId FROM Mail " +
            "WHERE id IN (:mailIds)"
    )
    abstract fun getFolderTypesForMailIds(mailIds: List<Long>): List<Int>

    @Query("SELECT uid from Mail WHERE folderId = :folderId AND uid IN (:mailUris) ")
    abstract fun getSpecificDistinctRemoteMailUids(
        folderId: Long,
        mailUris: List<String>
    ): List<String>

    @Query("SELECT id FROM Mail WHERE accountId = :accountId AND uid IN (:remoteMailUids)")
    abstract suspend fun getMailIdsByRemoteUids(accountId: Long, remoteMailUids: List<String>): List<Long>

    @Query("SELECT uid FROM Mail WHERE id IN (:ids)")
    abstract fun getMailUidsByIds(ids: List<Long>): List<String>

    @Query("SELECT id, uid, attachmentsExist, sentDate, messageType, messageId, preview, uid, senderName" +
            ", subject, previewFileUri, isUnread, sender FROM Mail " +
            "WHERE Mail.uid IN (:remoteMailUids)")
    abstract suspend fun getMailsByUuid(remoteMailUids: List<String>): List<MailListEntity>

    @Query("SELECT * FROM Mail WHERE accountUuid = :accountUuid AND uid = :remoteMailUid")
    abstract fun getMailByRemoteId(accountUuid: String, remoteMailUid: String): MailEntity

    @Query("SELECT * FROM Mail WHERE folderId = :folderId AND uid = :remoteMailUid")
    abstract fun getMail(folderId: Long, remoteMailUid: String): MailEntity

    @Query("SELECT * FROM Mail WHERE accountUuid = :accountUid AND uid = :remoteMailUid")
    abstract fun getMail(accountUid: String, remoteMailUid: String): MailEntity

    @Query("SELECT * FROM Mail WHERE uid = :remoteMailUid")
    abstract suspend fun getMail(remoteMailUid: String): MailEntity

    @Query("SELECT * FROM Mail WHERE accountUuid = :accountUid AND Mail.uid IN (:remoteMailUids)")
    abstract fun getMailsByRemoteUids(
        accountUid: String,
        remoteMailUids: List<String>
    ): List<MailEntity>

    /** Returns the uids of all mails of [accountId] in [folderId]. */
    @Query(
        "SELECT uid FROM Mail " +
            "WHERE folderId = :folderId AND accountId = :accountId ORDER BY id"
    )
    abstract fun getMailUids(
        folderId: Long,
        accountId: Long
    ): List<String>

    @Query("SELECT COUNT(*) FROM Mail WHERE accountUuid = :accountUuid AND folderId = :folderId")
    abstract fun getNumberOfSyncedMails(accountUuid: String, folderId: Long): Int

    @Query("SELECT Mail.id, Mail.uid, " +
            "Mail.senderName, " +
            "Mail.sender, " +
            "Mail.folderId, " +
            "Mail.bodyDownloadStatus," +
            "Mail.preview, " +
            "Mail.messageId, " +
            "Mail.previewFileUri, " +
            "length(previewFileUri)>0 AS hasPreviewImage, " +
            "Mail.attachmentsExist, " +
            "Mail.sentDate, " +
            "Mail.messageType, " +
            "null AS isRedundant " +
            "FROM Mail WHERE accountUuid = :accountUuid AND folderId = :folderId AND uid not in (Select mailId from MailIMAPFlags WHERE isAnswered = 1 OR isUnread = 0) ORDER BY sentDate ASC")
    abstract fun getSyncedMailIds(accountUuid: String, folderId: Long): List<MailIdEntity>

    /**
     * LIMIT -1 means no limit, so only OFFSET applies: the oldest offset mails that qualify are
     * skipped. For example, with 120 candidates and offset 100, the 20 newest are returned.
     */
    @Query("SELECT Mail.id, Mail.uid, Mail.sentDate, Mail.bodyDownloadStatus, Mail.isRedundant, " +
            "Mail.previewFileUri, length(Mail.previewFileUri) AS has_preview_image " +
            "FROM Mail LEFT JOIN MailIMAPFlags ON Mail.id = MailIMAPFlags.mailId " +
            "LEFT JOIN Folder ON Mail.folderId = Folder.id " +
            "WHERE isAnswered != 1 AND isUnread != 1  AND isStarred != 1 " +
            "AND Mail.isRedundant = 0 AND folderId = :folderId AND Mail.accountUuid = :accountUuid AND folderType = 0 ORDER BY sentDate ASC LIMIT -1 OFFSET :offset")
    abstract fun getRedundantMailIdsAndStarred(
        accountUuid: String,
        folderId: Long,
        offset: Int
    ): List<MailStarredEntity>

    @Query("SELECT * FROM Mail WHERE accountUuid = :accountUuid AND folderId = :folderId")
    abstract fun getMails(folderId: Long, accountUuid: String): List<MailEntity>

    /**
     * The user text is bound as a parameter, so it cannot change the SQL. The % and _ characters
     * in it still act as LIKE wildcards.
     */
    @Query(
        "SELECT id, uid, synchronizationDate, lastSyncTry, preview, htmlBodyFileUri, bodyFileSize, " +
            "bodyDownloadState, folderId, isUnread, isStarred, isAnswered, isForwarded, " +
            "attachmentsExist, messageId, previewFileUri, sender,senderName, " +
            "recipientListTo, recipientListCc, recipientListBcc, dateSent, language " +
            "FROM Mail " +
            "WHERE messageType = :typeEmail " +
            "AND (subject LIKE '%' || :searchQuery || '%' OR senderName LIKE '%' || :searchQuery || '%')"
    )
    abstract fun getVisibleMailsFlowForSearchQuery(
        searchQuery: String,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>>

    @Query(
        "SELECT id, uid, synchronizationDate, lastSyncTry, preview, htmlBodyFileUri, bodyFileSize, " +
            "bodyDownloadState, folderId, isUnread, isStarred, isAnswered, isForwarded, " +
            "attachmentsExist, messageId, previewFileUri, sender,senderName, " +
            "recipientListTo, recipientListCc, recipientListBcc, dateSent, language " +
            "FROM Mail " +
            "WHERE accountId = :accountId AND messageType = :typeEmail " +
            "AND (subject LIKE '%' || :searchQuery || '%' OR senderName LIKE '%' || :searchQuery || '%')"
    )
    abstract fun getVisibleMailsFlowForSearchQuery(
        accountId: Long,
        searchQuery: String,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>>

    @Query(
        "SELECT Mail.id, Mail.uid, folderId, preview, bodyDownloadState, messageType, " +
            "length(previewFileUri)>0 AS hasPreviewImage " +
            "FROM Mail " +
            "WHERE Mail.id IN (:mailsForVirtualFolder) AND accountUuid=:accountUuid"
    )
    abstract fun getMailsByIds(accountUuid: String, mailsForVirtualFolder: List<Long>): List<MailEntity>

    @Query(
        "SELECT Mail.id, Mail.uid, sentDate, folderId, isUnread, isRedundant, messageType " +
            "FROM Mail " +
            "INNER JOIN Folder " +
            "ON Mail.folderId = Folder.id " +
            "WHERE Folder.accountId = :accountId " +
            "AND Mail.sentDate >= :lastChecked " +
            "ORDER BY sentDate DESC"
    )
    abstract fun getNewMailsInSyncedFolder(accountId: Long, lastChecked: Long): List<NotificationMailView>

    /**
     * Inserts the mail, or updates the stored mail with the same remote uid when the insert fails.
     *
     * @param obj The mail to be inserted
     * @return id of the inserted or updated mail
     */
    @Suppress("NestedBlockDepth")
    override suspend fun insertOrUpdate(obj: MailEntity): Long {
        // Room's insert returns -1 when the row is not inserted, for example on a unique conflict
        // under an IGNORE strategy.
        val insertMailResult = insert(obj)
        if (insertMailResult == -1L) {
            // The stored row's id is adopted first, so that update() targets the existing row
            // found by uid and account.
            obj.id = getByUid(obj.remoteMailUid, obj.accountUid).id
            update(obj)
            Timber.d("insert error mail, was updated id: ${obj.id}")
            return obj.id
        } else {
            Timber.d("inserted mail, id=${insertMailResult}")
            return insertMailResult
        }
    }

    @Query(
        "UPDATE Mail SET hasAttachments = :hasAttachments " +
                "WHERE id = :mailId"
    )
    abstract fun updateMailAttachmentFlag(mailId: Long, hasAttachments: Boolean): Any

    @Query("SELECT * FROM Mail WHERE uid = :uid AND accountUuid = :accountUid")
    abstract suspend fun getByUid(uid: String, accountUid: String): MailEntity

    /**
     * Mails of the account without a preview image, sent between [oldestDate] and [newestDate].
     */
    @Query("""
        SELECT id FROM Mail WHERE previewFileUri IS NULL
        AND accountId = :accountId
        AND sentDate BETWEEN :oldestDate AND :newestDate
        ORDER BY sentDate DESC""")
    abstract fun getShoppingMailsInTimeInterval(
        accountId: Long,
        oldestDate: Long,
        newestDate: Long
    ): List<MailEntity>

    /**
     * The ids are read before the delete, because afterwards they can no longer be found. The two
     * steps do not share a transaction.
     */
    open suspend fun deleteMailsForAccountAndGetDeletedIds(accountUuid: String): List<Long> {
        val mailIds = getMailIdsByAccountUuid(accountUuid)
        deleteMailsByAccountUuid(accountUuid)
        return mailIds
    }

    @Query("DELETE FROM Mail WHERE accountUuid = :accountUuid")
    abstract suspend fun deleteMailsByAccountUuid(accountUuid: String): Int

    /**
     * The search text is sanitized before it reaches FTS MATCH.
     */
    fun getFullTextSearchFlow(
        searchQuery: String,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>> {
        return innerGetFullTextSearchFlow(FTSSanitizer.sanitizeForFTS(searchQuery), typeEmail)
    }

    fun getFullTextSearchFlow(
        searchQuery: String,
        accountId: Long,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>> {
        return innerGetFullTextSearchFlow(FTSSanitizer.sanitizeForFTS(searchQuery), accountId, typeEmail)
    }
}
