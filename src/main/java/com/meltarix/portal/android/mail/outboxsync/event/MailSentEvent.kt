package com.meltarix.portal.android.mail.outboxsync.event

/**
 * A mail of the outbox was sent.
 */
class MailSentEvent
