/*
 * Room row for one mail attachment, deleted with its mail by the cascading foreign key on mailId;
 * the unique index on uri lets no two attachments share a uri, so inserting a second row with the
 * same uri is a conflict.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * An attachment of a mail; [attachmentId] is its position among the mail's attachments.
 */
@Entity(
    tableName = "attachment",
    indices = [Index(value = ["uri"], unique = true, name = "index_attachment_uri")],
    foreignKeys = [
        ForeignKey(entity = MailEntity::class, parentColumns = ["_id"], childColumns = ["mailId"], onDelete = ForeignKey.CASCADE),
    ],
)
/**
 * Only the id is generated: leaving it 0 lets Room assign it on insert.
 */
data class AttachmentEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val id: Long = 0,
    val mailId: Long,
    val contentType: String,
    val name: String?,
    val size: Long,
    val status: Int,
    val contentDescription: String? = null,
    val localPathUri: String? = null,
    val temporaryUri: String? = null,
    val androidStoreData: String? = null,
    val uri: String,
    val attachmentId: Long,
    val contentId: String? = null,
    val inline: Boolean = false,
)
