/*
 * Maps both ways between the Room entities Draft, Revision and DraftAttachment and the
 * representations handed out. One representation splits into a Draft and a Revision, with the
 * draft's id carried as the revision's draftId. Converted attachments get no id or revision id;
 * DraftDao fills them on insert.
 */
package com.meltarix.portal.android.mail.draftsync.conversion

import com.meltarix.portal.android.mail.draftsync.AttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.DraftRepresentation
import com.meltarix.portal.android.mail.draftsync.entities.Draft
import com.meltarix.portal.android.mail.draftsync.entities.DraftAttachment
import com.meltarix.portal.android.mail.draftsync.entities.Revision
import com.meltarix.portal.android.mail.draftsync.enums.DraftPriority
import java.util.Date

/**
 * Converts between the stored drafts and their representations.
 */
class RepresentationConverter {

    /**
     * draft.id must be set, that is, the draft is stored; a null id throws NullPointerException.
     * Revision millis become a Date, and the int priority becomes a DraftPriority via fromInt.
     * hasAttachments defaults to false, so callers pass true themselves.
     */
    fun convertToDraftRepresentation(draft: Draft, revision: Revision, hasAttachments: Boolean = false) = DraftRepresentation(
        draft.id!!,
        draft.accountId,
        Date(revision.date),
        revision.syncState,
        revision.bodyUri,
        draft.uid,
        revision.subject,
        revision.sender,
        revision.from,
        revision.previewText,
        revision.replyTo,
        revision.to,
        revision.cc,
        revision.bcc,
        DraftPriority.fromInt(revision.priority),
        revision.dispositionNotificationRequested,
        revision.inReplyTo,
        draft.flagged,
        draft.read,
        revision.size,
        hasAttachments,
    )

    /**
     * Only account, uid, flagged and read go into the Draft; draftId and the revision fields are
     * not passed on.
     */
    fun convertDraftRepresentationToDraft(draftRepresentation: DraftRepresentation) = with(draftRepresentation) {
        Draft(accountId = accountId, uid = uid, flagged = flagged, read = read)
    }

    /**
     * The reverse of convertToDraftRepresentation: the Date goes back to millis and the priority
     * to its int value. parentRevisionId comes from the caller, while uid, flagged, read and
     * hasAttachments are left out.
     */
    fun convertDraftRepresentationToRevision(draftRepresentation: DraftRepresentation, parentRevisionId: Long?) = with(draftRepresentation) {
        Revision(
            draftId = draftId,
            parentRevisionId = parentRevisionId,
            date = date.time,
            syncState = draftSyncState,
            bodyUri = bodyUri,
            previewText = previewText,
            subject = subject,
            sender = sender,
            from = from,
            replyTo = replyTo,
            to = to,
            cc = cc,
            bcc = bcc,
            priority = priority.value,
            dispositionNotificationRequested = dispositionNotificationRequested,
            inReplyTo = inReplyTo,
            size = size,
        )
    }

    /**
     * The attachment's id and revisionId are not carried over.
     */
    fun convertToAttachmentRepresentation(attachment: DraftAttachment) = with(attachment) {
        AttachmentRepresentation(name, attachmentUri, thumbnailUri, size, contentType, draftSourceType)
    }

    /**
     * Order is kept; an empty list gives an empty list.
     */
    fun convertToAttachmentRepresentations(attachments: List<DraftAttachment>) = attachments.map(::convertToAttachmentRepresentation)

    /**
     * The DraftAttachments get no revisionId; insertNewRevisionForDraft sets it and clears id when
     * inserting.
     */
    fun convertAttachmentRepresentations(attachmentRepresentations: List<AttachmentRepresentation>) = attachmentRepresentations.map {
        DraftAttachment(
            name = it.name,
            contentType = it.contentType,
            size = it.size,
            attachmentUri = it.attachmentUri,
            thumbnailUri = it.thumbnailUri,
            draftSourceType = it.draftSourceType,
        )
    }
}
