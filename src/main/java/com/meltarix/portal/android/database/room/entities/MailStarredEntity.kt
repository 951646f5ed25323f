package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo

/**
 * A read, unanswered, unstarred mail that the sync may remove.
 */
data class MailStarredEntity(
    @ColumnInfo(name = "_id") val id: Long,
    @ColumnInfo(name = "remote_mail_uid") val remoteMailUid: String,
    val date: Long?,
    val bodyDownloaded: Int,
    val preview: String?,
    @ColumnInfo(name = "has_preview_image") val hasPreviewImage: Int?,
)
