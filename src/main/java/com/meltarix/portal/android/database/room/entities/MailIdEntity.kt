package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo

/**
 * A synced mail as the sync compares it with the server's list.
 */
data class MailIdEntity(
    @ColumnInfo(name = "_id") val id: Long,
    @ColumnInfo(name = "remote_mail_uid") val remoteMailUid: String,
    val sender: String,
    @ColumnInfo(name = "email_from") val from: String?,
    val folderId: Long,
    val bodyDownloaded: Int,
    val preview: String?,
    @ColumnInfo(name = "account_id") val accountId: Long?,
    val hasPreviewImage: Boolean?,
    val hasAttachments: Boolean,
    val date: Long?,
    val mailType: String,
    val isRedundant: Boolean?,
)
