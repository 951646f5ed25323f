/*
 * Inbox ads stored per account and folder. A replace of one folder's ads runs as one transaction,
 * and old ads expire by creationDate. The raw delete and insert are protected, so callers go
 * through the replace.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.meltarix.portal.android.database.room.entities.InboxAdData

@Dao
abstract class InboxAdDao {

    /**
     * Replaces the account's ads of [folder] by [inboxAds]; the ids come back in [inboxAds]' order.
     */
    @Transaction
    open fun clearExistingInboxAdsAndInsertNewOnes(accountUuid: String, inboxAds: List<InboxAdData>, folder: String): List<Long> {
        // Delete and insert share the transaction. Readers never see both old and new ads, and a
        // failed insert undoes the delete.
        deleteInboxAds(accountUuid, folder)
        // Plain @Insert aborts on a conflicting row, which rolls back the whole replace.
        return insert(inboxAds)
    }

    /**
     * Deletes the ads created more than [deletionInterval] milliseconds before [now].
     */
    @Query("DELETE FROM inboxAd WHERE creationDate < :now - :deletionInterval")
    abstract fun deleteInboxAdsOlderThanDeletionInterval(now: Long, deletionInterval: Long)

    /**
     * Covers every folder of the account, ordered by position.
     */
    @Query("SELECT * FROM inboxAd WHERE accountUuid = :accountUuid ORDER BY position")
    abstract fun getAllInboxAdByAccountUuidBlocking(accountUuid: String): List<InboxAdData>

    /**
     * Returns null when the account has no ad in this folder.
     */
    @Query("SELECT * FROM inboxAd WHERE accountUuid = :accountUuid AND folder = :folder ORDER BY creationDate LIMIT 1")
    abstract suspend fun getOldestInboxAd(accountUuid: String, folder: String): InboxAdData?

    @Query("SELECT * FROM inboxAd WHERE uuid = :uuid")
    abstract suspend fun getInboxAdByUuid(uuid: String): InboxAdData?

    @Update
    abstract suspend fun update(inboxAd: InboxAdData)

    /**
     * The ad is matched by its primary key.
     */
    @Delete
    abstract fun delete(inboxAd: InboxAdData)

    /**
     * Deletes the ads of every account.
     */
    @Query("DELETE FROM inboxAd")
    abstract fun deleteAllMessagesBlocking()

    @Query("DELETE FROM inboxAd WHERE accountUuid = :accountUuid AND folder = :folder")
    protected abstract fun deleteInboxAds(accountUuid: String, folder: String)

    @Insert
    protected abstract fun insert(inboxAds: List<InboxAdData>): List<Long>
}
