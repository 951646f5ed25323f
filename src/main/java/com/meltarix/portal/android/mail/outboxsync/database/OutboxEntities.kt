/*
 * Defines the outbox's two Room tables: one mail row per account with its addresses, body uri and
 * header priority, and attachment rows each tied to one mail. Ids are null until Room inserts the
 * row and generates them.
 */
package com.meltarix.portal.android.mail.outboxsync.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType

/**
 * A mail of an account waiting to be sent.
 */
@Entity(tableName = "outboxMail")
data class OutboxMail(
    @PrimaryKey(autoGenerate = true) val id: Long? = null,
    val accountId: Long,
    val bodyUri: String?,
    val subject: String?,
    val sender: String?,
    val from: String?,
    val previewText: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val priority: Int,
    val dispositionNotificationRequested: Boolean,
)

/**
 * Deleting a mail cascades to its attachments. mailId is indexed for that link and for lookups by
 * mail, and attachmentUri for updates by uri.
 */
@Entity(
    tableName = "outboxAttachment",
    foreignKeys = [ForeignKey(entity = OutboxMail::class, parentColumns = ["id"], childColumns = ["mailId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("mailId"), Index("attachmentUri")],
)
data class OutboxAttachment(
    @PrimaryKey(autoGenerate = true) val id: Long? = null,
    val mailId: Long,
    val name: String?,
    val attachmentUri: String?,
    val thumbnailUri: String?,
    val size: Long,
    val contentType: String?,
    val attachmentSourceType: OutboxAttachmentSourceType,
)
