package com.meltarix.portal.android.mail.outboxsync

/**
 * Sending an outbox mail failed.
 */
open class OutboxSyncException(message: String?, cause: Throwable? = null) : Exception(message, cause)
