/*
 * Stores one Room row per virtual folder of an account and maps it to the domain folder type by
 * row id alone.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.meltarix.portal.model.Folder

/**
 * The unique index on the remote uid and account uuid pair makes a second row with the same remote
 * folder for the same account violate the constraint.
 */
@Entity(
    tableName = "virtualFolders",
    indices = [
        Index(
            value = ["remoteVirtualFolderUid", "accountUuid"],
            unique = true,
            name = "index_virtualFolders_remoteVirtualFolderUid_accountUuid",
        ),
    ],
)
data class VirtualFolderEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val id: Long = 0,
    @ColumnInfo(name = "remoteVirtualFolderUid") val remoteUid: String,
    @ColumnInfo(name = "accountUuid") val accountUid: String,
    val accountId: Long,
    var name: String,
    val remoteQuery: String,
    val type: String,
    val unreadCount: Int,
    val totalMailCount: Int,
    val currentlyRefreshing: Boolean = false,
    val lastSynced: Long = 0L,
    val lastVisit: Long = 0L,
    val etag: String? = null,
    val sortKey: Long? = 0L,
    val newMessages: Int = 0,
    val newMailsQuery: String = "",
    val clearNewQuery: String = "",
    val syncPoint: Long = 0L
) {
    fun isEmpty(): Boolean {
        // Only the total count is checked, so unreadCount and newMessages play no part.
        return totalMailCount == 0
    }

    fun toVirtualFolder(): Folder.VirtualFolder {
        // Only the row id is carried over, and the name, query and counts are dropped.
        return Folder.VirtualFolder(id)
    }
}
