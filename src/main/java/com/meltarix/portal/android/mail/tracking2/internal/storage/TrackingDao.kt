/*
 * Room DAO over the tracking_event table. EventStorage inserts rows, prunes them by age and by
 * count, and reads and deletes each account's oldest rows in batches.
 */
package com.meltarix.portal.android.mail.tracking2.internal.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TrackingDao {

    @Insert
    suspend fun insert(event: TrackingEventEntity)

    /**
     * id breaks ties between rows with the same millisecond timestamp, so the order stays stable.
     */
    @Query("SELECT * FROM tracking_event ORDER BY timestamp, id")
    fun getAll(): Flow<List<TrackingEventEntity>>

    /** The account's oldest [count] events. */
    @Query("SELECT * FROM tracking_event WHERE accountUid = :accountUid ORDER BY timestamp, id LIMIT :count")
    suspend fun getOldest(accountUid: String, count: Int): List<TrackingEventEntity>

    /**
     * Strict less-than: a row exactly at the cutoff is kept.
     */
    @Query("DELETE FROM tracking_event WHERE timestamp < :timestamp")
    suspend fun deleteOlderThan(timestamp: Long)

    /** Drops all but the newest [count] events. */
    @Query("DELETE FROM tracking_event WHERE id NOT IN (SELECT id FROM tracking_event ORDER BY timestamp DESC, id DESC LIMIT :count)")
    suspend fun keepNewest(count: Int)

    @Delete
    suspend fun delete(events: List<TrackingEventEntity>)
}
