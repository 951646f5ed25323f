/*
 * Turns the service's mail metadata into Room entities for a draft, its revision and its
 * attachments. Header fields are copied, while the sync state and attachment source type are
 * fixed. Attachment entities default to revision id 0, which DraftDao replaces when it inserts
 * them with a revision.
 */
package com.meltarix.portal.android.mail.draftsync

import com.meltarix.portal.android.mail.draftsync.entities.Draft
import com.meltarix.portal.android.mail.draftsync.entities.DraftAttachment
import com.meltarix.portal.android.mail.draftsync.entities.Revision
import com.meltarix.portal.android.mail.draftsync.enums.DraftAttachmentSourceType
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState
import com.meltarix.portal.android.mail.draftsync.network.Attachment
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo

/**
 * Only the account, uid, flagged and read state go into the Draft; the uid comes from the mail
 * identifier.
 */
fun convertToDraftEntity(mailMetaInfo: MailMetaInfo, accountId: Long) = Draft(
    accountId = accountId,
    uid = mailMetaInfo.attributes.mailIdentifier,
    flagged = mailMetaInfo.attributes.isFlagged,
    read = mailMetaInfo.attributes.isRead,
)

/**
 * A draft from the service is synced; its body is fetched when it is opened.
 */
fun convertToRevisionEntity(mailMetaInfo: MailMetaInfo) = with(mailMetaInfo.mailHeader) {
    // bodyUri and previewText stay null and no draftId is given here;
    // DraftDao.insertNewRevisionForDraft sets draftId and clears id on insert. Size comes from the
    // attributes, not the header.
    Revision(
        date = date,
        syncState = DraftSyncState.SYNCED,
        bodyUri = null,
        previewText = null,
        subject = subject,
        sender = sender,
        from = from,
        replyTo = replyTo,
        to = to,
        cc = cc,
        bcc = bcc,
        priority = priority,
        dispositionNotificationRequested = dispositionNotificationRequested,
        inReplyTo = inReplyTo,
        size = mailMetaInfo.attributes.size,
    )
}

/**
 * An attachment the service holds is read from the draft's mail, as a forwarded one is.
 */
fun convertToDraftAttachmentEntity(attachment: Attachment, revisionId: Long = 0) = DraftAttachment(
    revisionId = revisionId,
    name = attachment.name,
    contentType = attachment.contentType,
    size = attachment.size,
    attachmentUri = attachment.uri,
    thumbnailUri = null,
    draftSourceType = DraftAttachmentSourceType.FORWARDED,
)
