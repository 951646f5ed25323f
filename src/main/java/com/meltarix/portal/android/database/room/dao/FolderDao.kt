/*
 * Room queries on the folder table. Folders are looked up by service uid, row id or type, and sync
 * bookkeeping is kept per folder: the refreshing flag, lastSynced, sync_point, etag and
 * totalCount. Calls are a mix of suspend, blocking and Flow. Inserts and updates come from
 * BaseDao.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.FolderEntity
import kotlinx.coroutines.flow.Flow

@Dao
abstract class FolderDao : BaseDao<FolderEntity>() {

    /** The folder with the service's [folderIdentifier]. */
    @Query("SELECT * FROM folder WHERE uid = :folderIdentifier LIMIT 1")
    abstract suspend fun getFolder(folderIdentifier: String): FolderEntity?

    @Query("SELECT * FROM folder WHERE accountUuid = :accountUuid AND uid = :folderIdentifier LIMIT 1")
    abstract fun getFolder(accountUuid: String, folderIdentifier: String): FolderEntity?

    @Query("SELECT * FROM folder WHERE _id = :folderId")
    abstract fun getFolderById(folderId: Long): FolderEntity?

    @Query("SELECT * FROM folder WHERE accountUuid = :accountUuid AND type = :type LIMIT 1")
    abstract fun getFolderByType(accountUuid: String, type: Int): FolderEntity?

    @Query("SELECT * FROM folder WHERE accountId = :accountId AND type = :type LIMIT 1")
    abstract fun getFolderByType(accountId: Long, type: Int): FolderEntity?

    @Query("SELECT COUNT(*) FROM folder WHERE accountUuid = :accountUuid")
    abstract fun getFolderCount(accountUuid: String): Int

    /**
     * Null when no folder with this id belongs to this account.
     */
    @Query("SELECT type FROM folder WHERE accountUuid = :accountUuid AND _id = :folderId")
    abstract fun getFolderType(accountUuid: String, folderId: Long): Int?

    @Query("UPDATE folder SET etag = NULL")
    abstract fun resetEtags()

    /**
     * Returns an empty list for an account without folders.
     */
    @Query("SELECT * FROM folder WHERE accountUuid = :accountUuid")
    abstract fun getFolders(accountUuid: String): List<FolderEntity>

    /**
     * Ids with no row are ignored, and an empty list deletes nothing.
     */
    @Query("DELETE FROM folder WHERE _id IN (:folderIds)")
    abstract fun deleteFolders(folderIds: List<Long>)

    /**
     * The folder is no longer refreshing; a [finished] sync also stamps its time.
     */
    @Query(
        "UPDATE folder SET currentlyRefreshing = 0, lastSynced = CASE WHEN :finished THEN :now ELSE lastSynced END " +
            "WHERE _id = :folderId"
    )
    /**
     * With finished true and now = N, lastSynced becomes N. With finished false, only the
     * refreshing flag is cleared and lastSynced is kept.
     */
    abstract fun setSyncState(folderId: Long, finished: Boolean, now: Long)

    @Query("UPDATE folder SET sync_point = :syncPoint WHERE _id = :folderId")
    abstract fun setSyncPoint(folderId: Long, syncPoint: Long)

    /**
     * A null etag clears it for this one folder, as resetEtags does for all folders.
     */
    @Query("UPDATE folder SET etag = :etag WHERE _id = :folderId")
    abstract fun setEtag(folderId: Long, etag: String?)

    /**
     * The count and the etag are written in one statement, so they change together.
     */
    @Query("UPDATE folder SET totalCount = :totalCount, etag = :etag WHERE _id = :folderId")
    abstract fun setFolderData(folderId: Long, totalCount: Int, etag: String?)

    /**
     * Emits again whenever the folder table changes, and emits null once the folder is deleted.
     */
    @Query("SELECT * FROM folder WHERE _id = :folderId")
    abstract fun getFolderByIdFlow(folderId: Long): Flow<FolderEntity?>

    /**
     * Can set the flag either way, while setSyncState only clears it.
     */
    @Query("UPDATE folder SET currentlyRefreshing = :isRefreshing WHERE _id = :folderId")
    abstract suspend fun setCurrentlyRefreshing(folderId: Long, isRefreshing: Boolean)
}
