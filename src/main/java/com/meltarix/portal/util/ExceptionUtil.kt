/*
 * Decides whether an exception should be logged, filtering out timeouts, invalid-grant
 * authenticator errors and cancelled-job messages.
 */
package com.meltarix.portal.util

import android.accounts.AuthenticatorException
import kotlinx.coroutines.TimeoutCancellationException

/** Provides general methods to handle exceptions.  */
object ExceptionUtil {

    private fun isInvalidGrantException(e: Exception): Boolean =
        (e is AuthenticatorException)
            .and(e.message?.contains(INVALID_GRANT_MESSAGE) == true)

    private fun isJobWasCancelledException(e: Exception): Boolean =
        e.message?.contains(JOB_WAS_CANCELLED_MESSAGE) == true

    /**
     * Any one match gives false; a null message matches neither text check, so an
     * AuthenticatorException without a message is still logged.
     */
    fun shouldBeLogged(e: Exception): Boolean = (e !is TimeoutCancellationException)
        .and(!isInvalidGrantException(e))
        .and(!isJobWasCancelledException(e))
}

private const val INVALID_GRANT_MESSAGE = "Perm.INVALID_GRANT"
private const val JOB_WAS_CANCELLED_MESSAGE = "Job was cancelled"
