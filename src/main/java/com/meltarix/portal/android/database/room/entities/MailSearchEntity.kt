package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Fts4
import androidx.room.PrimaryKey

/**
 * The full-text index of a mail; its rowid is the mail's id.
 */
@Fts4
@Entity(tableName = "mailSearch")
data class MailSearchEntity(
    @PrimaryKey @ColumnInfo(name = "rowid") val mailId: Long,
    val subject: String?,
    val sender: String?,
    val from: String?,
    val reply: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val body: String?,
    val preview: String?,
    val hint: String?,
)
