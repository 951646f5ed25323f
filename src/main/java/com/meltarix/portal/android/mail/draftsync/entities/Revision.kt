/*
 * Defines the Room row for one saved revision of a draft. A cascading foreign key links it to its
 * draft, so deleting a draft removes its revisions, and the attachment table's own cascade then
 * removes their attachments.
 */
package com.meltarix.portal.android.mail.draftsync.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState

/**
 * One saved state of a draft: its header, body file and preview, and its sync state.
 */
@Entity(
    tableName = "revision",
    foreignKeys = [ForeignKey(entity = Draft::class, parentColumns = ["id"], childColumns = ["draftId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("draftId")],
)
/**
 * An id of null lets Room assign the key on insert. draftId defaults to 0, so it must be set to
 * the owning draft's id before storing. parentRevisionId is plain data with no foreign key.
 */
data class Revision(
    @PrimaryKey(autoGenerate = true) val id: Long? = null,
    val draftId: Long = 0,
    val parentRevisionId: Long? = null,
    val date: Long,
    val syncState: DraftSyncState,
    val bodyUri: String?,
    val previewText: String?,
    val subject: String?,
    val sender: String?,
    val from: String?,
    val replyTo: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val priority: Int,
    val dispositionNotificationRequested: Boolean,
    val inReplyTo: String?,
    val size: Long,
) {
    /**
     * True only when bodyUri is non-null and non-empty. An empty string counts as no local body,
     * just like null.
     */
    fun hasLocalBodyUri() = !bodyUri.isNullOrEmpty()
}
