package com.meltarix.portal.android.mail.outboxsync.operation.exception

import com.meltarix.portal.android.mail.outboxsync.OutboxSyncException
import com.meltarix.portal.android.mail.outboxsync.operation.network.ResponseStatus

/**
 * A mail could not be sent; the subclasses tell whether trying again can help.
 */
open class MailSentException(message: String?, cause: Throwable? = null) : OutboxSyncException(message, cause)

/**
 * Trying again later can help (no network, say).
 */
class NonPermanentFailureException(message: String, cause: Throwable) : MailSentException(message, cause)

/**
 * The server failed for now, with the status it answered.
 */
class NonPermanentServerSideEventException(val responseStatus: ResponseStatus) : MailSentException("${responseStatus.code} ${responseStatus.status}")

/**
 * Trying again won't help.
 */
class PermanentFailureException(message: String, cause: Throwable) : MailSentException(message, cause)
