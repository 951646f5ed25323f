package com.meltarix.portal.android.mail.outboxsync.operation.network

/**
 * A server's answer: its HTTP code and status text.
 */
data class ResponseStatus(val code: Int, val status: String)
