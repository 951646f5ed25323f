/*
 * Keeps Tracking2 events in Room. store() writes and prunes on the background dispatcher and then
 * tells the scheduler. getBatch() and delete() serve the sender's batch loop. eventsPerAccount
 * mirrors the whole table as a live map grouped by account. The scheduler is resolved only on the
 * first store or flush, not when the storage is built.
 */
package com.meltarix.portal.android.mail.tracking2.internal.storage

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider
import com.meltarix.portal.android.mail.tracking2.internal.scheduler.Scheduler
import dagger.Lazy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * The stored events: a new event drops those past the expiry threshold and all but the newest
 * allowed number, then tells the scheduler. The sender reads and deletes them in batches.
 */
internal class EventStorage(
    private val trackingDao: TrackingDao,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val moduleAdapter: Tracking2ModuleAdapter,
    private val timeProvider: TimeProvider,
    private val scheduler: Lazy<Scheduler>,
) : Storage {

    /**
     * getAll() is ordered by timestamp and then id, and groupBy keeps that order within each
     * account, so each account's list runs oldest first. A new map is built on each emission of
     * the DAO flow.
     */
    override val eventsPerAccount = trackingDao.getAll().map { events -> events.groupBy({ it.accountUid }, { it.event }) }

    override suspend fun store(accountUid: String, event: String) {
        withContext(backgroundDispatcher) {
            // One timestamp serves both the new row and the expiry cutoff. With a zero threshold
            // the cutoff equals now, and the strict < in deleteOlderThan still keeps the new row.
            val now = timeProvider.getCurrentTimeMillis()
            trackingDao.insert(TrackingEventEntity(accountUid = accountUid, timestamp = now, event = event))
            // Example: with a 7-day threshold and now = 1,000,000,000 ms, every row with a
            // timestamp below 395,200,000 ms is removed. This applies to every account, not just
            // the one being stored.
            trackingDao.deleteOlderThan(now - moduleAdapter.getExpireThreshold().inWholeMilliseconds)
            // The cap counts the rows of all accounts together. A cap of 0 makes the subquery
            // empty and so empties the table, including the row just inserted.
            trackingDao.keepNewest(moduleAdapter.getMaxEventsCountToStore())
        }
        // This runs after withContext returns, so the scheduler is told only once the insert and
        // both prunes have finished. It runs on the caller's dispatcher.
        scheduler.get().onEventStored(accountUid)
    }

    override suspend fun flush(accountUid: String) = scheduler.get().flush(accountUid)

    /**
     * Returns at most size rows of this account, oldest first. An empty list tells Sender there is
     * nothing left to send.
     */
    suspend fun getBatch(accountUid: String, size: Int): List<TrackingEventEntity> =
        withContext(backgroundDispatcher) { trackingDao.getOldest(accountUid, size) }

    /**
     * Room deletes by primary key, so rows that were pruned in the meantime are simply not found.
     */
    suspend fun delete(events: List<TrackingEventEntity>) = withContext(backgroundDispatcher) { trackingDao.delete(events) }
}
