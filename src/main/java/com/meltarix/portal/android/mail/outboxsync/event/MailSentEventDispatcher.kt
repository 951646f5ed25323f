package com.meltarix.portal.android.mail.outboxsync.event

/**
 * The outbox module's dispatcher of MailSentEvent, as its component hands it out. Nothing puts a
 * mail into the outbox or sends one yet, so it has nothing to dispatch.
 */
class MailSentEventDispatcher
