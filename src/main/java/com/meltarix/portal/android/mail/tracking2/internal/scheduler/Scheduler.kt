package com.meltarix.portal.android.mail.tracking2.internal.scheduler

import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider
import com.meltarix.portal.android.mail.tracking2.internal.sender.Sender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * When the stored events go out: after an event is stored, the account's events are sent once the
 * send interval has passed since the last sending; a flush sends them at once. One sending runs at
 * a time.
 */
internal class Scheduler(
    private val sender: Sender,
    private val timeProvider: TimeProvider,
) {
    /**
     * SupervisorJob keeps one failed send from cancelling the scope, so later events still
     * schedule sends.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The lock makes check-and-send atomic, so two events stored together cannot both find a send
     * due and send twice.
     */
    private val sending = Mutex()

    fun onEventStored(accountUid: String) {
        scope.launch {
            sending.withLock {
                // now is read inside the lock, so it is the time of this send, not of the store.
                val now = timeProvider.getCurrentTimeMillis()
                if (sender.isSendDue(now)) sender.send(accountUid, now)
            }
        }
    }

    /**
     * Waits for any running send, then sends regardless of the interval.
     */
    suspend fun flush(accountUid: String) = sending.withLock { sender.send(accountUid, timeProvider.getCurrentTimeMillis()) }
}
