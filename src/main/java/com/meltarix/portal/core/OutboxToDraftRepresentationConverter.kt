/*
 * Converts outbox mails and their attachments into draft-sync representations, and converts draft
 * attachments back into the outbox form. Enum values cross between the two sides through their
 * integer codes and the target enum's fromInt. The injected TimeProvider supplies the draft's
 * date, so a converted draft carries the moment of conversion rather than any time taken from the
 * outbox mail.
 */
package com.meltarix.portal.core

import com.meltarix.portal.android.mail.draftsync.AttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.DraftRepresentation
import com.meltarix.portal.android.mail.draftsync.enums.DraftAttachmentSourceType
import com.meltarix.portal.android.mail.draftsync.enums.DraftPriority
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.util.TimeProvider

import java.util.Date

class OutboxToDraftRepresentationConverter(private val timeProvider: TimeProvider) {

    /**
     * Builds the DraftRepresentation positionally, so the argument order must match its
     * constructor. It sets a Date read from the TimeProvider and the PENDING state, copies the
     * outbox fields, and fills the positions the outbox mail has no value for with null, false or
     * 0L.
     */
    fun convertToDraftRepresentation(outboxMailRepresentation: OutboxMailRepresentation): DraftRepresentation =
        with(outboxMailRepresentation) {
            DraftRepresentation(
                0L,
                accountId,
                Date(timeProvider.getCurrentTimeMillis()),
                DraftSyncState.PENDING,
                bodyUri,
                null,
                subject,
                sender,
                from,
                previewText,
                null,
                to,
                cc,
                bcc,
                DraftPriority.fromInt(priority.priorityInt),
                dispositionNotificationRequested,
                null,
                false,
                false,
                0L,
                false
            )
        }

    /**
     * Copies the attachment fields by name and maps the source type into DraftAttachmentSourceType
     * through its integer value.
     */
    fun convertToAttachmentRepresentation(
        outboxAttachmentRepresentation: OutboxAttachmentRepresentation
    ): AttachmentRepresentation = with(outboxAttachmentRepresentation) {
        AttachmentRepresentation(
            name = name,
            attachmentUri = attachmentUri,
            thumbnailUri = thumbnailUri,
            size = size,
            contentType = contentType,
            draftSourceType = DraftAttachmentSourceType.fromInt(attachmentSourceType.value)
        )
    }

    /**
     * When draftSourceType is null, the elvis operator falls back to LOCAL_FILESYSTEM, so the
     * outbox attachment gets a source type even for drafts that never recorded one.
     */
    fun convertToOutboxAttachmentRepresentation(
        draftAttachment: AttachmentRepresentation
    ): OutboxAttachmentRepresentation = with(draftAttachment) {
        OutboxAttachmentRepresentation(
            name = name,
            attachmentUri = attachmentUri,
            thumbnailUri = thumbnailUri,
            size = size,
            contentType = contentType,
            attachmentSourceType = draftSourceType?.let {
                OutboxAttachmentSourceType.fromInt(it.value)
            } ?: OutboxAttachmentSourceType.LOCAL_FILESYSTEM
        )
    }
}
