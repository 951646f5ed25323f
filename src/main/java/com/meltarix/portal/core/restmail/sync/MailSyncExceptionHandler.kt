package com.meltarix.portal.core.restmail.sync

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.trackingcrashes.CrashManager
import java.io.IOException
import timber.log.Timber

/**
 * Reports a failed folder sync: every failure is logged, and those that are not a connection
 * problem are submitted as handled crashes.
 */
class MailSyncExceptionHandler(private val crashManager: CrashManager) {

    fun handleFolderSyncException(accountUuid: String, exception: Exception, remoteQuery: String, message: String) {
        Timber.w(exception, "%s for %s", message, remoteQuery)
        // A RequestException is judged by its cause, so one wrapping an IOException counts as a
        // connection problem. A null cause is not an IOException and gets reported.
        val cause = if (exception is RequestException) exception.cause else exception
        if (cause !is IOException) {
            crashManager.submitHandledCrash(exception, "$message: $remoteQuery")
        }
    }
}
