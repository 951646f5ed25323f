package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo

/**
 * A new mail as a notification shows it.
 */
data class NotificationMailView(
    @ColumnInfo(name = "_id") val id: Long,
    @ColumnInfo(name = "remote_mail_uid") val remoteMailUid: String,
    val date: Long?,
    val folderId: Long,
    val isUnread: Boolean,
    val mailType: String,
)
