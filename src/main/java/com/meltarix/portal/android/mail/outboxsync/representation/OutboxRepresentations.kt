/*
 * Plain data holders for a mail waiting in the outbox and for one of its attachments; they carry
 * values only, with priority and attachment source given by the outbox enums.
 */
package com.meltarix.portal.android.mail.outboxsync.representation

import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxMailPriority

/**
 * A mail waiting in the outbox to be sent.
 */
data class OutboxMailRepresentation(
    val accountId: Long,
    val bodyUri: String?,
    val subject: String?,
    val sender: String?,
    val from: String?,
    val previewText: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val priority: OutboxMailPriority,
    val dispositionNotificationRequested: Boolean,
)

/**
 * An outbox attachment: where its content and thumbnail live, its size and content type, and where
 * it came from.
 */
data class OutboxAttachmentRepresentation(
    val name: String?,
    val attachmentUri: String?,
    val thumbnailUri: String?,
    val size: Long,
    val contentType: String?,
    val attachmentSourceType: OutboxAttachmentSourceType,
)
