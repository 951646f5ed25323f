/*
 * Reads and changes the outbox's mails and attachments through OutboxDao on the given
 * OutboxDatabase. Mail lists come per account, either newest id first or as a Flowable that emits
 * on change. getMail joins a mail with its attachments and turns the stored rows into the
 * representation types. updateAttachments rewrites attachments by their old uri inside one
 * transaction.
 */
package com.meltarix.portal.android.mail.outboxsync

import com.meltarix.portal.android.mail.outboxsync.database.OutboxDatabase
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxMailPriority
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation

/**
 * The outbox's mails and attachments.
 */
class OutboxRepo(private val database: OutboxDatabase) {

    fun getMails(accountId: Long) = database.outboxDao().getMails(accountId)

    fun getMailUpdates(accountId: Long) = database.outboxDao().getMailUpdates(accountId)

    fun deleteMails(accountId: Long, mailIds: List<Long>) = database.outboxDao().deleteMails(accountId, mailIds)

    /**
     * The mail with its attachments, as the outbox hands them on.
     */
    fun getMail(mailId: Long): Pair<OutboxMailRepresentation, List<OutboxAttachmentRepresentation>>? {
        // Returns null when no row has this id, before any attachment is read.
        val mail = database.outboxDao().getMail(mailId) ?: return null
        val attachments = database.outboxDao().getAttachments(mailId).map {
            OutboxAttachmentRepresentation(it.name, it.attachmentUri, it.thumbnailUri, it.size, it.contentType, it.attachmentSourceType)
        }
        return with(mail) {
            // Stored priority ints map to the enum by priorityInt, so 1 gives HIGH; any value
            // without a match, such as 2, falls back to NORMAL.
            OutboxMailRepresentation(
                accountId, bodyUri, subject, sender, from, previewText, to, cc, bcc,
                OutboxMailPriority.entries.firstOrNull { it.priorityInt == priority } ?: OutboxMailPriority.NORMAL,
                dispositionNotificationRequested,
            )
        } to attachments
    }

    /**
     * Replaces the attachments stored under each key's uri, as a draft's upload gave them anew.
     */
    fun updateAttachments(attachments: Map<String, OutboxAttachmentRepresentation>) = database.runInTransaction {
        // Each update runs in one transaction, so an exception part-way rolls back the earlier
        // ones too.
        attachments.forEach { (oldUri, attachment) ->
            with(attachment) {
                database.outboxDao().updateAttachment(oldUri, name, attachmentUri, thumbnailUri, size, contentType, attachmentSourceType)
            }
        }
    }
}
