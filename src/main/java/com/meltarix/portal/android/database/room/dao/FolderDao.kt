package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.FolderEntity

@Dao
abstract class FolderDao : BaseDao<FolderEntity>() {

    /** The folder with the service's [folderIdentifier]. */
    @Query("SELECT * FROM folder WHERE uid = :folderIdentifier LIMIT 1")
    abstract suspend fun getFolder(folderIdentifier: String): FolderEntity?

    @Query("SELECT * FROM folder WHERE accountUuid = :accountUuid AND uid = :folderIdentifier LIMIT 1")
    abstract fun getFolder(accountUuid: String, folderIdentifier: String): FolderEntity?

    @Query("SELECT * FROM folder WHERE _id = :folderId")
    abstract fun getFolderById(folderId: Long): FolderEntity?

    @Query("SELECT COUNT(*) FROM folder WHERE accountUuid = :accountUuid")
    abstract fun getFolderCount(accountUuid: String): Int

    @Query("SELECT type FROM folder WHERE accountUuid = :accountUuid AND _id = :folderId")
    abstract fun getFolderType(accountUuid: String, folderId: Long): Int?

    @Query("UPDATE folder SET etag = NULL")
    abstract fun resetEtags()
}
