/*
 * Room row for a folder of an account on the server, carrying its sync bookkeeping: etag,
 * sync_point, totalCount, the refreshing flag and lastSynced.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.meltarix.portal.model.Folder

/**
 * A folder of an account on the mail server.
 */
@Entity(tableName = "folder")
data class FolderEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val id: Long = 0,
    val uid: String,
    val accountUuid: String,
    val accountId: Long,
    val name: String,
    val path: String,
    val type: Int,
    val etag: String? = null,
    @ColumnInfo(name = "sync_point") val syncPoint: Long = 0L,
    val isPartOfAUnifiedInbox: Boolean = false,
    val isPartOfAFavoritesAccountFlow: Boolean = false,
    val totalCount: Int = 0,
    val currentlyRefreshing: Boolean = false,
    val lastSynced: Long = 0L,
) {
    /**
     * Wraps only the local row id, not uid or path, so the ImapFolder points at this database row.
     */
    fun toImapFolder(): Folder.ImapFolder = Folder.ImapFolder(id)
}
