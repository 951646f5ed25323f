package com.meltarix.portal.android.mail.mailsync.exception

/**
 * The mail service answered with an error status; the message is the status code.
 */
class ResponseCodeException(val code: Int) : Exception(code.toString())
