/*
 * Plain data holders the draft sync module hands out instead of its Room entities: a draft with
 * its newest revision's fields, its attachments, and the two together.
 */
package com.meltarix.portal.android.mail.draftsync

import com.meltarix.portal.android.mail.draftsync.enums.DraftAttachmentSourceType
import com.meltarix.portal.android.mail.draftsync.enums.DraftPriority
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState
import java.util.Date

/**
 * A draft as the app shows and edits it: the draft with its latest revision.
 */
data class DraftRepresentation(
    val draftId: Long,
    val accountId: Long,
    val date: Date,
    val draftSyncState: DraftSyncState,
    val bodyUri: String?,
    val uid: String?,
    val subject: String?,
    val sender: String?,
    val from: String?,
    val previewText: String?,
    val replyTo: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val priority: DraftPriority,
    val dispositionNotificationRequested: Boolean,
    val inReplyTo: String?,
    val flagged: Boolean,
    val read: Boolean,
    val size: Long,
    val hasAttachments: Boolean,
)

/**
 * attachmentUri is the one mutable field, so it can be changed in place without a copy.
 */
data class AttachmentRepresentation(
    val name: String?,
    var attachmentUri: String?,
    val thumbnailUri: String?,
    val size: Long,
    val contentType: String?,
    val draftSourceType: DraftAttachmentSourceType?,
)

/**
 * A draft together with its attachments' representations.
 */
data class DraftWithAttachments(val draft: DraftRepresentation, val attachments: List<AttachmentRepresentation>)
