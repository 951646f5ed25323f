package com.meltarix.portal.android.mail.mailsync.exception

/**
 * Work could not be queued.
 */
class QueueException(cause: Throwable) : Exception(cause)
