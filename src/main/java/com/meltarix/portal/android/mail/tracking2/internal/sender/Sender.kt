package com.meltarix.portal.android.mail.tracking2.internal.sender

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.internal.network.Network
import com.meltarix.portal.android.mail.tracking2.internal.storage.EventStorage

/**
 * Sends an account's stored events, oldest first, in batches of the configured size; a sent
 * batch is deleted, a failed one stays stored and ends the sending.
 */
internal class Sender(
    private val eventStorage: EventStorage,
    private val network: Network,
    private val moduleAdapter: Tracking2ModuleAdapter,
    private val batchConverter: BatchConverter,
) {

    /**
     * Due once the send interval has passed since the last saved time; e.g. an interval of 60000
     * ms and a last time of 1000 make it due from 61000.
     */
    suspend fun isSendDue(now: Long): Boolean =
        now - moduleAdapter.getLastTrackingTime() >= moduleAdapter.getSendInterval().inWholeMilliseconds

    suspend fun send(accountUid: String, now: Long) {
        // Saved before the loop, so a failed batch still counts as a send and the next try waits a
        // full interval.
        moduleAdapter.saveLastTrackingTime(now)
        val batchSize = moduleAdapter.getBatchSize()
        while (true) {
            val batch = eventStorage.getBatch(accountUid, batchSize)
            if (batch.isEmpty() || !network.send(accountUid, batchConverter.convert(batch))) return
            eventStorage.delete(batch)
        }
    }
}
