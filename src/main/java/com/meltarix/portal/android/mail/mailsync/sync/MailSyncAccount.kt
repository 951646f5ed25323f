package com.meltarix.portal.android.mail.mailsync.sync

/**
 * The account a sync runs for.
 */
data class MailSyncAccount(val accountUuid: String, val accountId: Long)
