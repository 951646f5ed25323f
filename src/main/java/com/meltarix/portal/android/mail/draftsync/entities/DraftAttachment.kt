/*
 * Defines the Room row for one attachment. A foreign key ties it to a revision, so deleting the
 * revision also deletes its attachments. revisionId is indexed, which keeps lookups by revision
 * fast.
 */
package com.meltarix.portal.android.mail.draftsync.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.meltarix.portal.android.mail.draftsync.enums.DraftAttachmentSourceType

/**
 * An attachment of a draft's revision.
 */
@Entity(
    tableName = "draftAttachment",
    foreignKeys = [ForeignKey(entity = Revision::class, parentColumns = ["id"], childColumns = ["revisionId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("revisionId")],
)
/**
 * An id of null lets Room assign the key on insert. revisionId defaults to 0, which SQLite's
 * auto-increment never hands out, so callers set it to the owning revision's id before storing.
 */
data class DraftAttachment(
    @PrimaryKey(autoGenerate = true) val id: Long? = null,
    val revisionId: Long = 0,
    val name: String?,
    val contentType: String?,
    val size: Long,
    val attachmentUri: String?,
    val thumbnailUri: String?,
    val draftSourceType: DraftAttachmentSourceType?,
)
