/*
 * Reads and writes the mail table through Room, often joined with folder, with a per-mail string
 * of attachment ids, with the mailVirtualFolderXRef link table, or with the mailSearch full-text
 * table. Observable reads return Flow or Flowable, which Room re-runs whenever a table named in
 * the query changes. One-shot reads and the update and delete statements pick mails by local _id
 * or by remote_mail_uid, mostly within one account. Only insertOrUpdate and
 * deleteMailsForAccountAndGetDeletedIds hold Kotlin logic of their own: the first falls back to
 * updating the stored row with the same remote uid and account, and the second lists an account's
 * ids before deleting its rows in one transaction. The full-text queries are protected and are
 * reached only through wrappers that first pass the search text through FTSSanitizer.
 */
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
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.MessageType
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow
import timber.log.Timber

@Suppress("TooManyFunctions")
@Dao
abstract class MailDao : BaseDao<MailEntity>() {

    /**
     * Emits the account's full id list again after every change Room sees on the mail table, so
     * each emission can serve as a signal to reload.
     */
    @Query("SELECT _id FROM mail WHERE account_uid = :accountUid")
    abstract fun getShoppingMailUpdates(accountUid: String): Flow<List<Long>>

    /**
     * hasHTMLBody and hasPreviewImage are computed per row: length() of a NULL column is NULL, so
     * a mail with no stored body yields NULL there, while an empty string yields 0.
     */
    @Query(
        "SELECT *, length(body)>0 AS hasHTMLBody, length(preview)>0 AS hasPreviewImage FROM mail " +
            "WHERE folderId = :folderId AND isHidden = 0 ORDER BY date DESC"
    )
    abstract fun getMailsByFolderIdFlow(folderId: Long): Flow<List<MailListEntity>>

    /**
     * The WHERE tests folder.accountId, so a mail whose folderId has no folder row gets NULL there
     * and is dropped despite the LEFT JOIN; DISTINCT removes repeated rows.
     */
    @Query(
        "SELECT DISTINCT mail.*, length(body)>0 AS hasHTMLBody, length(preview)>0 AS " +
            "hasPreviewImage FROM mail LEFT JOIN folder ON mail.folderId = folder._id WHERE isHidden = " +
            "0 AND folderType != 5 AND folder.accountId = :accountId ORDER BY date DESC"
    )
    abstract fun getMailsByAccountIdFlow(accountId: Long): Flow<List<MailListEntity>>

    /**
     * Covers every row, hidden ones and ads included, newest date first.
     */
    @Query("SELECT _id FROM mail ORDER BY date DESC")
    abstract fun getMailIdsFlow(): Flow<List<Long>>

    /**
     * The result spans all accounts.
     */
    @Query(
        "SELECT mail.* FROM mail LEFT JOIN folder ON mail.folderId = folder._id WHERE folderType != " +
            "5 AND isHidden = 0 ORDER BY date DESC"
    )
    abstract fun getMailsFlow(): Flow<List<MailListEntity>>

    /**
     * One-shot read of every row in the folder, with no isHidden or mailType filter.
     */
    @Query("SELECT * FROM mail WHERE folderId = :folderId")
    abstract fun getMails(folderId: Long): List<MailListEntity>

    /**
     * Room expands remoteMailUids to one bound parameter per element; an empty list gives IN ()
     * and returns no rows.
     */
    @Query(
        "SELECT *, length(preview)>0 AS hasPreviewImage FROM mail WHERE account_id = :accountId AND " +
            "mail.remote_mail_uid IN (:remoteMailUids)"
    )
    abstract suspend fun getMailsByRemoteUids(
        accountId: Long,
        remoteMailUids: List<String>
    ): List<MailListEntity>

    /**
     * deleteMailsForAccountAndGetDeletedIds calls this to collect the ids before the rows go away.
     */
    @Query("SELECT _id FROM mail WHERE account_uid = :accountUuid")
    abstract suspend fun getMailIdsByAccountUuid(accountUuid: String): List<Long>

    /**
     * A NULL mailBodyURI marks a mail whose body has no local copy yet; updateMailHTMLBodyState is
     * the statement here that sets that column.
     */
    @Query(
        "SELECT * FROM mail WHERE mailBodyURI IS NULL AND account_id = :accountId AND folderId = " +
            ":folderId"
    )
    abstract fun getAllMessagesWithPreviewToDownload(accountId: Long, folderId: Long): List<MailEntity>

    /**
     * The mails of the account in the virtual folder whose body still has to be fetched.
     */
    @Query(
        "SELECT mail.* FROM mail INNER JOIN mailVirtualFolderXRef WHERE " +
            "mailVirtualFolderXRef.virtualFolderId = :virtualFolderId AND mail._id = " +
            "mailVirtualFolderXRef.mailId AND account_id = :accountId AND mailBodyURI IS NULL"
    )
    /**
     * The INNER JOIN has no ON clause, so the mail._id = mailVirtualFolderXRef.mailId test in
     * WHERE is what pairs each mail with its own links; without it every mail would pair with
     * every link.
     */
    abstract fun getAllMessagesWithPreviewToDownloadForVirtualFolder(
        accountId: Long,
        virtualFolderId: Long
    ): List<MailEntity>

    /**
     * The same NULL-mailBodyURI test, but the mails are picked by account uid and a list of remote
     * uids.
     */
    @Query(
        "SELECT * FROM mail WHERE mailBodyURI IS NULL AND account_uid = :accountUuid AND " +
            "mail.remote_mail_uid IN (:mailUuids)"
    )
    abstract fun getAllMessagesWithPreviewToDownload(
        accountUuid: String,
        mailUuids: List<String>
    ): List<MailEntity>

    /**
     * The comma join with folder means a mail is found only if its folderId names an existing
     * folder row; LIMIT 1 keeps a single row.
     */
    @Query(
        "SELECT mail.* FROM mail, folder WHERE mail._id = :id AND mail.folderId = folder._id LIMIT " +
            "1"
    )
    abstract suspend fun getById(id: Long): MailEntity

    @Query(
        "SELECT mail.* FROM mail, folder WHERE mail._id = :id AND mail.folderId = folder._id LIMIT " +
            "1"
    )
    /**
     * Flow form of getById: Room re-runs the query when mail or folder changes and emits the row
     * again.
     */
    abstract fun getByIdFlow(id: Long): Flow<MailEntity>

    @Query(
        "SELECT mail.* FROM mail, folder WHERE mail._id = :id AND mail.folderId = folder._id LIMIT " +
            "1"
    )
    /**
     * RxJava form of the same lookup.
     */
    abstract fun getByIdFlowable(id: Long): Flowable<MailEntity>

    /**
     * The account's mails of type 'email' in folders that are part of its favourites.
     */
    @Query(
        "SELECT mail.* FROM mail LEFT JOIN folder ON mail.folderId = folder._id WHERE folderType != " +
            "5 AND mail.account_id = :accountId AND isPartOfAFavoritesAccountFlow = 1 AND mailType = " +
            "'email' AND isHidden = 0 AND isUnread IN (:isUnread) AND hasAttachments IN " +
            "(:hasAttachments) AND isStarred IN (:isStarred) ORDER BY date DESC"
    )
    /**
     * Each filter list holds the accepted values: listOf(true, false) lets both states through,
     * listOf(true) keeps only true, and an empty list matches nothing.
     */
    abstract fun getFavoritesFolderMailFlow(
        accountId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>

    /**
     * With unreadStates = setOf(true) only the starred unread mails are counted; setOf(true,
     * false) counts every starred mail of the account.
     */
    @Query(
        "SELECT COUNT(*) FROM mail WHERE account_uid = :accountUid AND isStarred = 1 AND isUnread " +
            "IN (:unreadStates)"
    )
    abstract fun getFavouriteMailsCount(accountUid: String, unreadStates: Set<Boolean>): Int

    /**
     * The subquery groups attachment rows by mailId, so the LEFT JOIN adds at most one row per
     * mail and items holds its attachment ids separated by spaces, for example "12 15", or NULL
     * when it has none. Because each mail appears once before GROUP BY mail._id, SUM(isForwarded)
     * is that mail's own flag, and the CASE turns any non-zero sum into 1 for group_is_forwarded
     * and group_is_replied.
     */
    @Suppress("LongParameterList")
    @Query(
        "SELECT mail.*, items, CASE SUM(isForwarded) WHEN 0 THEN 0 ELSE 1 END AS " +
            "group_is_forwarded, CASE SUM(isAnswered) WHEN 0 THEN 0 ELSE 1 END AS group_is_replied FROM " +
            "mail LEFT JOIN (SELECT GROUP_CONCAT(attachmentId, ' ') as items, mailId as positionId FROM " +
            "attachment GROUP BY mailId) ON mail._id = positionId WHERE account_id = :accountId AND " +
            "folderId = :folderId AND mailType IN (:mailTypes) AND mail.isHidden = 0 AND isUnread IN " +
            "(:isUnread) AND hasNonInlineAttachments IN (:hasNonInlineAttachments) AND isStarred IN " +
            "(:isStarred) GROUP BY mail._id ORDER BY date DESC"
    )
    /**
     * The defaults accept both states of each flag and both EMAIL and EMAIL_AD, so a call with
     * only accountId and folderId lists every non-hidden mail and ad of the folder.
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
     * Room runs the caller-built SQL as given and cannot tell which tables it reads; the caller
     * owns the returned Cursor and has to close it.
     */
    @RawQuery
    abstract fun getMailCursor(sqLiteQuery: SupportSQLiteQuery): Cursor

    /**
     * Unlike getMailsForFolder this filters on hasAttachments rather than hasNonInlineAttachments,
     * and it returns a Flow.
     */
    @Query(
        "SELECT mail.* FROM mail LEFT JOIN folder ON mail.folderId = folder._id WHERE mail.folderId " +
            "= :folderId AND isHidden = 0 AND isUnread IN (:isUnread) AND hasAttachments IN " +
            "(:hasAttachments) AND isStarred IN (:isStarred) ORDER BY date DESC"
    )
    abstract fun getVisibleMailsByFolderIdFlow(
        folderId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>

    /**
     * Same attachment-id concatenation and forwarded/replied flags as getMailsForFolder, but over
     * every folder whose type is in folderTypes and whose isPartOfAUnifiedInbox is 1, whatever its
     * account.
     */
    @Suppress("LongParameterList")
    @Query(
        "SELECT mail.*, items, CASE SUM(isForwarded) WHEN 0 THEN 0 ELSE 1 END AS " +
            "group_is_forwarded, CASE SUM(isAnswered) WHEN 0 THEN 0 ELSE 1 END AS group_is_replied FROM " +
            "mail LEFT JOIN (SELECT GROUP_CONCAT(attachmentId, ' ') as items, mailId as positionId FROM " +
            "attachment GROUP BY mailId) ON mail._id = positionId WHERE folderId IN (SELECT _id FROM " +
            "folder WHERE type IN (:folderTypes) AND isPartOfAUnifiedInbox = 1) AND mailType IN " +
            "(:mailTypes) AND mail.isHidden = 0 AND isUnread IN (:isUnread) AND hasNonInlineAttachments " +
            "IN (:hasNonInlineAttachments) AND isStarred IN (:isStarred) GROUP BY mail._id ORDER BY " +
            "date DESC"
    )
    /**
     * The three flag lists have no defaults; mailTypes defaults to EMAIL alone, so ads are left
     * out unless the caller adds their type.
     */
    abstract fun getMailsForUnifiedInbox(
        isUnread: List<Boolean>,
        hasNonInlineAttachments: List<Boolean>,
        isStarred: List<Boolean>,
        mailTypes: List<String> = listOf(MessageType.EMAIL.text),
        folderTypes: List<Int> = listOf(FolderTypes.FOLDER_TYPE_INBOX, FolderTypes.FOLDER_TYPE_UNKNOWN)
    ): List<MailListEntity>

    /**
     * The folder types are written into the SQL here rather than bound as parameters; the subquery
     * picks the folders first, then the outer query filters the mails in them.
     */
    @Query(
        "SELECT mail.* FROM mail LEFT JOIN folder ON mail.folderId = folder._id WHERE folderId IN " +
            "(SELECT _id FROM folder WHERE type IN (0,6) AND isPartOfAUnifiedInbox = 1) AND isHidden = " +
            "0 AND isUnread IN (:isUnread) AND hasAttachments IN (:hasAttachments) AND isStarred IN " +
            "(:isStarred) ORDER BY date DESC"
    )
    abstract fun getUnifiedInboxMailFlow(
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>

    /**
     * Matches by remote uid across all accounts and keeps only rows whose mailType is 'email';
     * isHidden is not tested.
     */
    @Query(
        "SELECT mail.* FROM mail LEFT JOIN folder ON mail.folderId = folder._id WHERE mailType is " +
            "'email' AND mail.remote_mail_uid IN (:remoteMailUids) ORDER BY date DESC"
    )
    abstract fun getVisibleMailsFlowByRemoteMailUids(remoteMailUids: List<String>): Flow<List<MailListEntity>>

    /**
     * MATCH runs on the full-text table, whose rowid is the mail's id. The newest match comes first.
     */
    @Query(
        "SELECT mail.* FROM mail LEFT JOIN folder ON mail.folderId = folder._id INNER JOIN (SELECT " +
            "rowid, * FROM mailSearch WHERE mailSearch MATCH :searchQuery) AS MailFullText ON mail._id " +
            "= MailFullText.rowid WHERE account_id = :accountId AND mailType = :typeEmail ORDER BY date " +
            "DESC"
    )
    protected abstract fun innerGetFullTextSearchFlow(
        searchQuery: String,
        accountId: Long,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>>

    /**
     * Same full-text join without the account filter, so the results span all accounts.
     */
    @Query(
        "SELECT mail.* FROM mail LEFT JOIN folder ON mail.folderId = folder._id INNER JOIN (SELECT " +
            "rowid, * FROM mailSearch WHERE mailSearch MATCH :searchQuery) AS MailFullText ON mail._id " +
            "= MailFullText.rowid WHERE mailType = :typeEmail ORDER BY date DESC"
    )
    protected abstract fun innerGetFullTextSearchFlow(
        searchQuery: String,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>>

    /**
     * An empty collection gives IN () and deletes nothing.
     */
    @Query("DELETE FROM mail WHERE _id IN(:mailIds)")
    abstract fun deleteByIds(mailIds: Collection<Long>)

    /**
     * Returns full MailEntity rows for the virtual folder's links, with the join condition in
     * WHERE; DISTINCT drops repeats when a mail is linked to the folder more than once.
     */
    @Query(
        "SELECT DISTINCT mail.*, length(body)>0 AS hasHTMLBody, length(preview)>0 AS " +
            "hasPreviewImage FROM mail LEFT JOIN folder ON mail.folderId = folder._id INNER JOIN " +
            "mailVirtualFolderXRef WHERE account_id = :accountId AND " +
            "mailVirtualFolderXRef.virtualFolderId= :folderId AND mail._id = " +
            "mailVirtualFolderXRef.mailId ORDER BY date DESC"
    )
    abstract fun getInboxAdsByFolderId(
        accountId: Long,
        folderId: Long
    ): List<MailEntity>

    /**
     * A null folderId makes the test folderId = NULL, which is never true in SQL, so no rows come
     * back; the default limit of Int.MAX_VALUE leaves the count uncapped.
     */
    @Query("SELECT * FROM mail WHERE folderId = :folderId LIMIT :limit")
    abstract suspend fun getInboxAdsInImapFolder(
        folderId: Long?,
        limit: Int = Int.MAX_VALUE,
    ): List<MailEntity>

    /**
     * Removes only the virtual-folder links of every row whose mailType is not 'email', in all
     * accounts; the mail rows themselves stay.
     */
    @Query(
        "DELETE FROM mailVirtualFolderXRef WHERE mailId IN (SELECT _id FROM mail WHERE mailType != " +
            "'email')"
    )
    abstract fun deleteAllInboxAds()

    /**
     * Deletes links, not mails, and returns how many link rows were removed; hiddenValue is bound
     * as a string such as "1".
     */
    @Suppress("LongParameterList")
    @Query(
        "DELETE FROM mailVirtualFolderXRef WHERE mailId IN ( SELECT mail._id FROM mail LEFT JOIN " +
            "folder ON mail.folderId = folder._id WHERE mail.isHidden = :hiddenValue AND mail.mailType " +
            "= :mailType AND folder.accountId = :accountId)"
    )
    abstract fun deleteAllSwipedInboxAdsForAccount(
        accountId: Long,
        hiddenValue: String,
        mailType: String
    ): Int

    /**
     * COUNT yields a single row, so LIMIT 1 does not cap the count: with three hidden ads in the
     * account the result is 3, and any value above 0 means hidden ads exist.
     */
    @Query(
        "SELECT COUNT(_id) FROM mail WHERE mail.account_uid = :accountUuid AND mail.mailType = " +
            ":mailType AND isHidden = :hiddenValue LIMIT 1"
    )
    abstract fun areInboxAdsHidden(
        accountUuid: String,
        hiddenValue: String = "1",
        mailType: String = MessageType.EMAIL_AD.text
    ): Int

    /**
     * Deletes every row of the account with the given mailType, hidden or not; by default that is
     * the ad type.
     */
    @Query("DELETE FROM mail WHERE account_uid = :accountUuid AND mailType = :mailType")
    abstract fun deleteEmailAdsForOrderCategory(
        accountUuid: String,
        mailType: String = MessageType.EMAIL_AD.text
    )

    /**
     * This overload is limited to one mailType; the next returns the uids of all the account's
     * rows.
     */
    @Query("SELECT remote_mail_uid FROM mail WHERE account_uid = :accountUuid AND mailType = :mailType")
    abstract fun getAllRemoteMailUuids(
        accountUuid: String,
        mailType: String
    ): List<String>

    @Query("SELECT remote_mail_uid FROM mail WHERE account_uid = :accountUuid")
    abstract fun getAllRemoteMailUuids(accountUuid: String): List<String>

    @Query("UPDATE mail SET bodyDownloaded = :bodyDownloaded WHERE _id = :mailId")
    abstract fun updateMailBodyState(mailId: Long, bodyDownloaded: Int)

    @Query("SELECT * FROM mail WHERE _id = :mailId")
    @Transaction
    abstract suspend fun getMail(mailId: Long): MailEntity

    @Query("SELECT * FROM mail WHERE _id = :mailId")
    @Transaction
    abstract fun getMailBlocking(mailId: Long): MailEntity

    @Query("DELETE FROM mail WHERE folderId = :folderId")
    abstract fun deleteAllMailsInFolder(folderId: Long)

    /**
     * One UPDATE sets the local body location, the download state and hasImages together, so no
     * reader sees the URI without its state.
     */
    @Query(
        "UPDATE mail SET mailBodyURI = :localBodyUri, bodyDownloaded = :bodyDownloaded, hasImages = " +
            ":hasImages WHERE _id = :mailId"
    )
    abstract fun updateMailHTMLBodyState(
        mailId: Long,
        localBodyUri: String?,
        bodyDownloaded: Int,
        hasImages: Boolean
    )

    /**
     * Writes the text body, the preview and preview_downloaded together; passing null clears the
     * text or the preview.
     */
    @Query(
        "UPDATE mail SET textbody = :textBody, preview = :preview, preview_downloaded = " +
            ":previewStatus WHERE _id = :mailId"
    )
    abstract fun updateMailPreview(
        mailId: Long,
        textBody: String?,
        preview: String?,
        previewStatus: Int
    )

    /**
     * Matches by remote uid alone, so every account holding that uid is changed.
     */
    @Query("UPDATE mail SET isUnread = :isUnread WHERE remote_mail_uid = :inboxAdUid")
    abstract fun updateInboxAdReadState(inboxAdUid: String, isUnread: Boolean)

    /**
     * An empty id list updates nothing.
     */
    @Query("UPDATE mail SET isUnread = :isUnread WHERE _id IN (:mailIds)")
    abstract fun updateMailUnreadState(mailIds: List<Long>, isUnread: Boolean)

    /**
     * Scoped to one account, because the same remote uid can occur in several accounts.
     */
    @Query(
        "UPDATE mail SET isStarred = :isStarred WHERE account_uid = :accountUuid AND " +
            "remote_mail_uid IN (:remoteMailUids)"
    )
    abstract fun updateMailStarredState(
        accountUuid: String,
        remoteMailUids: Collection<String>,
        isStarred: Boolean
    )

    /**
     * Counts the rows whose remote uid is in the list; a uid stored in two accounts is counted
     * twice.
     */
    @Query("SELECT COUNT(*) FROM mail WHERE mail.remote_mail_uid in(:remoteUids)")
    abstract fun getUnreadCount(remoteUids: List<String>): Int

    @Query("UPDATE mail SET isStarred = :isStarred WHERE _id IN (:mailIds)")
    abstract fun updateMailStarredState(mailIds: List<Long>, isStarred: Boolean)

    /**
     * The dates of the mails (not ads) that the list of the folder [folderId], or of the virtual
     * folder [virtualFolderId], shows; the other id is null.
     */
    @Query(
        "SELECT internalDate FROM mail WHERE mailType = 'email' AND isHidden = 0 AND (folderId = :folderId OR " +
            "_id IN (SELECT mailId FROM mailVirtualFolderXRef WHERE virtualFolderId = :virtualFolderId))"
    )
    /**
     * Since folderId = NULL is never true in SQL, a null folderId leaves only the virtual-folder
     * branch, and a null virtualFolderId leaves only the folder branch. Dates come from
     * internalDate, not date.
     */
    abstract fun getListedMailDates(folderId: Long?, virtualFolderId: Long?): List<Long>

    /**
     * Deletes the account's inbox-ad rows (every row that is not a mail) that the user did not
     * swipe away.
     */
    @Query("DELETE FROM mail WHERE account_uid = :accountUuid AND mailType != 'email' AND isHidden = 0")
    abstract fun deleteListedInboxAds(accountUuid: String)

    /**
     * Deletes the matching rows in every account.
     */
    @Query("DELETE FROM mail WHERE remote_mail_uid in(:remoteMailUids)")
    abstract fun deleteByUids(remoteMailUids: Collection<String>)

    /**
     * Only folderId changes; every flag of the moved mails stays as it was.
     */
    @Query(
        "UPDATE mail SET folderId = :folderId WHERE account_uid = :accountUuid AND remote_mail_uid " +
            "IN (:remoteMailUids)"
    )
    abstract fun moveMails(
        accountUuid: String,
        remoteMailUids: Collection<String>,
        folderId: Long
    )

    /**
     * isHidden is written as an int, 1 to hide and 0 to show again; the visible-list queries test
     * isHidden = 0.
     */
    @Query("UPDATE mail SET isHidden = :isHidden WHERE _id IN (:mailIds)")
    abstract fun updateMailsHiddenState(mailIds: Array<Long>, isHidden: Int)

    @Query("UPDATE mail SET isForwarded = :state WHERE _id = :mailId")
    abstract fun updateMailForwardedState(mailId: Long, state: Boolean)

    @Query("UPDATE mail SET isAnswered = :state WHERE _id = :mailId")
    abstract fun updateMailAnsweredState(mailId: Long, state: Boolean)

    /**
     * DISTINCT folds repeats: ten mails in one folder give that folder's id once.
     */
    @Query("SELECT DISTINCT folderId FROM mail WHERE _id IN (:mailIds)")
    abstract fun getFolderIdsForMailIds(mailIds: List<Long>): List<Int>

    /**
     * Of the given uids, returns those already stored in the folder; any uid missing from the
     * result has no row there.
     */
    @Query(
        "SELECT remote_mail_uid from mail WHERE folderId = :folderId AND remote_mail_uid IN " +
            "(:mailUris)"
    )
    abstract fun getSpecificDistinctRemoteMailUids(
        folderId: Long,
        mailUris: List<String>
    ): List<String>

    /**
     * Uids with no stored row are simply absent, so the result can be shorter than the input, and
     * its order is not tied to the input's.
     */
    @Query(
        "SELECT _id FROM mail WHERE account_id = :accountId AND remote_mail_uid IN " +
            "(:remoteMailUids)"
    )
    abstract suspend fun getMailIdsByRemoteUids(accountId: Long, remoteMailUids: List<String>): List<Long>

    @Query("SELECT remote_mail_uid FROM mail WHERE _id IN (:ids)")
    abstract fun getMailUidsByIds(ids: List<Long>): List<String>

    @Query("SELECT * FROM mail WHERE mail.remote_mail_uid IN (:remoteMailUids)")
    abstract suspend fun getMailsByUuid(remoteMailUids: List<String>): List<MailListEntity>

    @Query("SELECT * FROM mail WHERE account_uid = :accountUuid AND remote_mail_uid = :remoteMailUid")
    abstract fun getMailByRemoteId(accountUuid: String, remoteMailUid: String): MailEntity

    /**
     * These getMail overloads find one row by remote uid within a folder, within an account, or in
     * any account.
     */
    @Query("SELECT * FROM mail WHERE folderId = :folderId AND remote_mail_uid = :remoteMailUid")
    abstract fun getMail(folderId: Long, remoteMailUid: String): MailEntity

    @Query("SELECT * FROM mail WHERE account_uid = :accountUid AND remote_mail_uid = :remoteMailUid")
    abstract fun getMail(accountUid: String, remoteMailUid: String): MailEntity

    @Query("SELECT * FROM mail WHERE remote_mail_uid = :remoteMailUid")
    abstract suspend fun getMail(remoteMailUid: String): MailEntity

    @Query(
        "SELECT * FROM mail WHERE account_uid = :accountUid AND mail.remote_mail_uid IN " +
            "(:remoteMailUids)"
    )
    abstract fun getMailsByRemoteUids(
        accountUid: String,
        remoteMailUids: List<String>
    ): List<MailEntity>

    /** Returns the uids of all mails of [accountId] in [folderId]. */
    @Query(
        "SELECT remote_mail_uid FROM mail WHERE folderId = :folderId AND account_id = :accountId " +
            "ORDER BY _id"
    )
    /**
     * ORDER BY _id returns the uids in the order their rows received ids.
     */
    abstract fun getMailUids(
        folderId: Long,
        accountId: Long
    ): List<String>

    @Query("SELECT COUNT(*) FROM mail WHERE account_uid = :accountUuid AND folderId = :folderId")
    abstract fun getNumberOfSyncedMails(accountUuid: String, folderId: Long): Int

    /**
     * The subquery excludes every mail that is answered or already read, so only the unread,
     * unanswered mails of the account's folder remain, oldest first; null AS isRedundant fills
     * that field of MailIdEntity.
     */
    @Query(
        "SELECT mail._id, mail.remote_mail_uid, mail.sender, mail.email_from, mail.folderId, " +
            "mail.bodyDownloaded, mail.preview, length(preview)>0 AS hasPreviewImage, " +
            "mail.hasAttachments, mail.date, mail.mailType, null AS isRedundant FROM mail WHERE " +
            "account_uid = :accountUuid AND folderId = :folderId AND _id not in (Select _id from mail " +
            "WHERE isAnswered = 1 OR isUnread = 0) ORDER BY date ASC"
    )
    abstract fun getSyncedMailIds(accountUuid: String, folderId: Long): List<MailIdEntity>

    /**
     * Keeps the read, unanswered, unstarred mails of the folder whose folderType is 0, oldest
     * first; LIMIT -1 means no limit, and OFFSET skips the oldest rows. With offset 10 and 25
     * matching mails, the 15 newest of them come back. has_preview_image is the preview's length,
     * not a 0/1 flag.
     */
    @Query(
        "SELECT mail._id, mail.remote_mail_uid, mail.date, mail.bodyDownloaded, mail.preview, " +
            "length(mail.preview) AS has_preview_image FROM mail LEFT JOIN folder ON mail.folderId = " +
            "folder._id WHERE isAnswered != 1 AND isUnread != 1 AND isStarred != 1 AND folderId = " +
            ":folderId AND mail.account_uid = :accountUuid AND folderType = 0 ORDER BY date ASC LIMIT " +
            "-1 OFFSET :offset"
    )
    abstract fun getRedundantMailIdsAndStarred(
        accountUuid: String,
        folderId: Long,
        offset: Int
    ): List<MailStarredEntity>

    /**
     * The parameter order is folderId, then accountUuid.
     */
    @Query("SELECT * FROM mail WHERE account_uid = :accountUuid AND folderId = :folderId")
    abstract fun getMails(folderId: Long, accountUuid: String): List<MailEntity>

    /**
     * LIKE with % on both sides finds the text anywhere in subject or sender; SQLite's LIKE
     * ignores ASCII case, and a % or _ in the search text acts as a wildcard. This overload spans
     * all accounts and does not test isHidden.
     */
    @Query(
        "SELECT * FROM mail WHERE mailType = :typeEmail AND (subject LIKE '%' || :searchQuery || " +
            "'%' OR sender LIKE '%' || :searchQuery || '%')"
    )
    abstract fun getVisibleMailsFlowForSearchQuery(
        searchQuery: String,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>>

    /**
     * Same substring search, limited to one account.
     */
    @Query(
        "SELECT * FROM mail WHERE account_id = :accountId AND mailType = :typeEmail AND (subject " +
            "LIKE '%' || :searchQuery || '%' OR sender LIKE '%' || :searchQuery || '%')"
    )
    abstract fun getVisibleMailsFlowForSearchQuery(
        accountId: Long,
        searchQuery: String,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>>

    /**
     * Ids that belong to another account are left out even when listed.
     */
    @Query(
        "SELECT *, length(preview)>0 AS hasPreviewImage FROM mail WHERE mail._id IN " +
            "(:mailsForVirtualFolder) AND account_uid=:accountUuid"
    )
    abstract fun getMailsByIds(accountUuid: String, mailsForVirtualFolder: List<Long>): List<MailEntity>

    /**
     * The inner join keeps only mails whose folder row belongs to the account; lastChecked is
     * inclusive, so a mail dated exactly at lastChecked is returned again by a later call with the
     * same value.
     */
    @Query(
        "SELECT mail._id, mail.remote_mail_uid, date, folderId, isUnread, mailType FROM mail INNER " +
            "JOIN folder ON mail.folderId = folder._id WHERE folder.accountId = :accountId AND " +
            "mail.date >= :lastChecked ORDER BY date DESC"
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
        // insert comes from BaseDao; a result of -1 is treated as a failed insert.
        val insertMailResult = insert(obj)
        if (insertMailResult == -1L) {
            // The stored row is found by remote uid and account uid, and its id is written into
            // obj, so obj is changed in place and update targets that row.
            obj.id = getByUid(obj.remoteMailUid, obj.accountUid).id
            update(obj)
            Timber.d("insert error mail, was updated id: ${obj.id}")
            return obj.id
        } else {
            Timber.d("inserted mail, id=${insertMailResult}")
            // On success the new rowid is returned but not written into obj.
            return insertMailResult
        }
    }

    /**
     * This writes hasAttachments, not hasNonInlineAttachments.
     */
    @Query("UPDATE mail SET hasAttachments = :hasAttachments WHERE _id = :mailId")
    abstract fun updateMailAttachmentFlag(mailId: Long, hasAttachments: Boolean)

    /**
     * insertOrUpdate uses this to find the stored row after a failed insert.
     */
    @Query("SELECT * FROM mail WHERE remote_mail_uid = :uid AND account_uid = :accountUid")
    abstract suspend fun getByUid(uid: String, accountUid: String): MailEntity

    /**
     * Mails of the account without a preview image, sent between [oldestDate] and [newestDate].
     */
    @Query(
        "SELECT * FROM mail WHERE preview IS NULL AND account_id = :accountId AND date BETWEEN " +
            ":oldestDate AND :newestDate ORDER BY date DESC"
    )
    /**
     * BETWEEN includes both ends: with oldestDate 100 and newestDate 200, mails dated 100 and 200
     * are both returned.
     */
    abstract fun getShoppingMailsInTimeInterval(
        accountId: Long,
        oldestDate: Long,
        newestDate: Long
    ): List<MailEntity>

    /**
     * The ids are read before the delete, because afterwards they can no longer be found. The two
     * steps share a transaction, so a mail inserted in between is not deleted unlisted.
     */
    @Transaction
    open suspend fun deleteMailsForAccountAndGetDeletedIds(accountUuid: String): List<Long> {
        val mailIds = getMailIdsByAccountUuid(accountUuid)
        deleteMailsByAccountUuid(accountUuid)
        return mailIds
    }

    /**
     * Returns the number of deleted rows.
     */
    @Query("DELETE FROM mail WHERE account_uid = :accountUuid")
    abstract suspend fun deleteMailsByAccountUuid(accountUuid: String): Int

    /**
     * The raw text goes through FTSSanitizer.sanitizeForFTS before it is bound to MATCH, which
     * reads its argument as full-text query syntax rather than as plain words.
     */
    fun getFullTextSearchFlow(
        searchQuery: String,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>> {
        return innerGetFullTextSearchFlow(FTSSanitizer.sanitizeForFTS(searchQuery), typeEmail)
    }

    /**
     * Account-scoped form, with the same sanitizing step before the query.
     */
    fun getFullTextSearchFlow(
        searchQuery: String,
        accountId: Long,
        typeEmail: String = MessageType.EMAIL.text
    ): Flow<List<MailListEntity>> {
        return innerGetFullTextSearchFlow(FTSSanitizer.sanitizeForFTS(searchQuery), accountId, typeEmail)
    }

    /** The uids of the account's mails in the folder, newest first. */
    @Query(
        "SELECT remote_mail_uid FROM mail WHERE folderId = :folderId AND account_id = :accountId AND " +
            "mailType = 'email' ORDER BY internalDate DESC"
    )
    /**
     * Sorts by internalDate, not date, and leaves ads out.
     */
    abstract fun getMailUidsNewestFirst(folderId: Long, accountId: Long): List<String>

    /** The uids of the account's mails, newest first. */
    @Query("SELECT remote_mail_uid FROM mail WHERE account_uid = :accountUuid AND mailType = 'email' ORDER BY internalDate DESC")
    abstract fun getRemoteMailUuidsNewestFirst(accountUuid: String): List<String>

    /** The ids of the folder's mails beyond its [keep] newest. */
    @Query(
        "SELECT _id FROM mail WHERE account_uid = :accountUuid AND folderId = :folderId AND mailType = 'email' " +
            "ORDER BY internalDate DESC LIMIT -1 OFFSET :keep"
    )
    /**
     * With keep = 50 and 120 matching mails, LIMIT -1 OFFSET 50 skips the 50 newest and returns
     * the 70 older ids; a keep at or above the count gives an empty list.
     */
    abstract fun getMailIdsBeyond(accountUuid: String, folderId: Long, keep: Int): List<Long>

    /**
     * The return type is nullable, so Room yields null when no row matches.
     */
    @Query("SELECT * FROM mail WHERE folderId = :folderId AND remote_mail_uid = :remoteMailUid")
    abstract fun findMail(folderId: Long, remoteMailUid: String): MailListEntity?

    /** The number of unread mails in the account's inbox. */
    @Query(
        "SELECT COUNT(*) FROM mail INNER JOIN folder ON mail.folderId = folder._id WHERE folder.accountId = :accountId " +
            "AND folder.type = 0 AND mail.isUnread = 1 AND mail.mailType = 'email'"
    )
    /**
     * Joins folder to test folder.type and the account; ads are not counted.
     */
    abstract fun getUnreadInboxMailCount(accountId: Long): Int

    /** The number of unread mails in a folder. */
    @Query("SELECT COUNT(*) FROM mail WHERE folderId = :folderId AND isUnread = 1")
    abstract fun getUnreadMailCount(folderId: Long): Int
}
