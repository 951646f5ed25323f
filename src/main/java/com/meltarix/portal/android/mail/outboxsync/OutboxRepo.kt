package com.meltarix.portal.android.mail.outboxsync

import com.meltarix.portal.android.mail.outboxsync.database.OutboxDatabase
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation

/**
 * The outbox's mails and attachments.
 */
class OutboxRepo(private val database: OutboxDatabase) {

    /**
     * Replaces the attachments stored under each key's uri, as a draft's upload gave them anew.
     */
    fun updateAttachments(attachments: Map<String, OutboxAttachmentRepresentation>) = database.runInTransaction {
        attachments.forEach { (oldUri, attachment) ->
            with(attachment) {
                database.outboxDao().updateAttachment(oldUri, name, attachmentUri, thumbnailUri, size, contentType, attachmentSourceType)
            }
        }
    }
}
