/*
 * Holds one outbox attachment's content type, filename, optional reference and source type for
 * mail submission; all fields are read-only after construction.
 */
package com.meltarix.portal.android.mail.outboxsync.operation.network

import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType

class MailSubmissionAttachment(
    val contentType: String,
    val filename: String,
    val attachmentRef: String?,
    val attachmentSourceType: OutboxAttachmentSourceType
) {
    /**
     * Renders every field; attachmentRef is left unquoted, so a null reference prints as null.
     */
    override fun toString(): String {
        return "MailSubmissionAttachment(contentType='$contentType', " +
            "filename='$filename', " +
            "attachmentRef=$attachmentRef, " +
            "attachmentSourceType=$attachmentSourceType)"
    }
}
