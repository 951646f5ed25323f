package com.meltarix.portal.android.mail.draftsync.exceptions

/**
 * A draft call to the mail service failed.
 */
class DraftSyncException(message: String, cause: Throwable) : Exception(message, cause)
