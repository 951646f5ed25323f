package com.meltarix.portal.android.mail.tracking2.internal.storage

import kotlinx.coroutines.flow.Flow

/**
 * Where the collector keeps the events of each account until they are sent.
 */
interface Storage {

    /** The stored events by account uid, oldest first. */
    val eventsPerAccount: Flow<Map<String, List<String>>>

    /**
     * In EventStorage this also trims old events and then tells the scheduler.
     */
    suspend fun store(accountUid: String, event: String)

    /** Sends the account's stored events at once. */
    suspend fun flush(accountUid: String)
}
