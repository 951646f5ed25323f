package com.meltarix.portal.android.mail.outboxsync.operation

/**
 * The outbox module's provider of its sync operations, as its component hands it out. Nothing puts
 * a mail into the outbox yet, so it provides none.
 */
class OutboxSyncOperationProvider
