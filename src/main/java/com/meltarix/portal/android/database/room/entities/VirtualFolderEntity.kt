package com.meltarix.portal.android.database.room.entities

import com.meltarix.portal.model.Folder

data class VirtualFolderEntity(
    val id: Long = 0,
    val remoteUid: String,
    val accountUid: String,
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
        // Empty means no mail at all, whether read or unread; unreadCount is not checked.
        return totalMailCount == 0
    }

    /**
     * Only the id is carried over; every other field stays behind, so the returned folder holds no
     * name, counts or sync state.
     */
    fun toVirtualFolder(): Folder.VirtualFolder {
        return Folder.VirtualFolder(id)
    }
}
