package com.meltarix.portal.android.mail.draftsync.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A draft as the mail service describes it: its header, flags and attachments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MailMetaInfo(
    val mailHeader: MailHeader = MailHeader(),
    val attributes: MailAttributes = MailAttributes(),
    val attachments: Attachments = Attachments(),
)

/**
 * Defaults fill fields the service leaves out. Priority 3 is DraftPriority.NORMAL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MailHeader(
    val subject: String? = null,
    val sender: String? = null,
    val from: String? = null,
    val replyTo: String? = null,
    val to: String? = null,
    val cc: String? = null,
    val bcc: String? = null,
    val date: Long = 0,
    val priority: Int = 3,
    val dispositionNotificationRequested: Boolean = false,
    val inReplyTo: String? = null,
)

/**
 * The names are set on the getters because Jackson would otherwise write the is-prefixed booleans
 * as "flagged" and "read".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MailAttributes(
    val mailIdentifier: String? = null,
    @get:JsonProperty("isFlagged") val isFlagged: Boolean = false,
    @get:JsonProperty("isRead") val isRead: Boolean = false,
    val size: Long = 0,
)

/**
 * Mirrors the JSON's nesting: the list sits under an "attachment" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Attachments(val attachment: List<Attachment> = emptyList())

/**
 * An attachment the service holds; [uri] is where it is read from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Attachment(
    val name: String? = null,
    val contentType: String? = null,
    val size: Long = 0,
    val uri: String? = null,
)

/**
 * The drafts folder's listing; not modified when the service answers its ETag unchanged.
 */
data class DraftsMetaInfo(val mails: List<MailMetaInfo>, val isModified: Boolean)

/**
 * What a draft upload sends: the header, the body and the attachments (a local file's content
 * with it, base64).
 */
data class DraftUpload(val mailHeader: MailHeader, val body: String, val attachments: List<AttachmentUpload>)

/**
 * content is null for an attachment that goes up by its uri.
 */
data class AttachmentUpload(val name: String?, val contentType: String?, val size: Long, val uri: String?, val content: String?)

data class DraftDeletion(val mailURIs: List<String>, val expunge: Boolean)
