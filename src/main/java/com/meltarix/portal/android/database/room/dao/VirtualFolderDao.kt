/*
 * Room DAO over the virtualFolders table and its mailVirtualFolderXRef links to mails. Reads give
 * an account's folders in sortKey order, one folder by type or by id, or a Flow of one folder.
 * Writes set single groups of sync columns (refreshing flag, lastSynced, syncPoint, etag, total
 * count) by folder id. setSyncState always clears the refreshing flag that setCurrentlyRefreshing
 * can set.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import kotlinx.coroutines.flow.Flow

@Dao
abstract class VirtualFolderDao : BaseDao<VirtualFolderEntity>() {

    @Query("SELECT * FROM virtualFolders WHERE accountUuid = :accountUuid ORDER BY sortKey")
    abstract fun getVirtualFolders(accountUuid: String): List<VirtualFolderEntity>

    /**
     * If several folders of the account share the type, LIMIT 1 returns any one of them; null when
     * none matches.
     */
    @Query("SELECT * FROM virtualFolders WHERE accountUuid = :accountUuid AND type = :type LIMIT 1")
    abstract fun getVirtualFolderByType(accountUuid: String, type: String): VirtualFolderEntity?

    @Query("SELECT * FROM virtualFolders WHERE _id = :virtualFolderId")
    abstract fun getVirtualFolder(virtualFolderId: Long): VirtualFolderEntity?

    /** The folder's links to mails of type 'email'. */
    @Query(
        "SELECT COUNT(*) FROM mailVirtualFolderXRef INNER JOIN mail ON mail._id = mailId " +
            "WHERE virtualFolderId = :virtualFolderId AND mailType = 'email'"
    )
    /**
     * Suspending, unlike most methods here, so Room runs the query off the calling thread.
     */
    abstract suspend fun getNumberOfSyncedMails(virtualFolderId: Long): Int

    /**
     * The folder is no longer refreshing; a [finished] sync also stamps its time.
     */
    @Query(
        "UPDATE virtualFolders SET currentlyRefreshing = 0, lastSynced = CASE WHEN :finished THEN :now ELSE lastSynced END " +
            "WHERE _id = :virtualFolderId"
    )
    /**
     * Room binds finished as 1 or 0, so CASE picks :now only when it is true; finished=false keeps
     * the old lastSynced but still clears currentlyRefreshing.
     */
    abstract fun setSyncState(virtualFolderId: Long, finished: Boolean, now: Long)

    @Query("UPDATE virtualFolders SET syncPoint = :syncPoint WHERE _id = :virtualFolderId")
    abstract fun setSyncPoint(virtualFolderId: Long, syncPoint: Long)

    @Query("UPDATE virtualFolders SET etag = :etag WHERE _id = :virtualFolderId")
    abstract fun setEtag(virtualFolderId: Long, etag: String?)

    @Query(
        "UPDATE virtualFolders SET totalMailCount = :totalCount, etag = :etag, lastSynced = :lastSynced " +
            "WHERE _id = :virtualFolderId"
    )
    abstract fun setFolderData(virtualFolderId: Long, totalCount: Int, etag: String?, lastSynced: Long)

    /** Unlinks all but the folder's [keep] newest mails. */
    @Query(
        "DELETE FROM mailVirtualFolderXRef WHERE virtualFolderId = :virtualFolderId AND mailId NOT IN " +
            "(SELECT mailId FROM mailVirtualFolderXRef INNER JOIN mail ON mail._id = mailId " +
            "WHERE virtualFolderId = :virtualFolderId ORDER BY internalDate DESC LIMIT :keep)"
    )
    /**
     * Example: keep=50 with 80 linked mails deletes the 30 links with the oldest internalDate,
     * while the mail rows stay. keep=0 unlinks every mail.
     */
    abstract fun unlinkMailsBeyond(virtualFolderId: Long, keep: Int)

    /**
     * The cascading foreign key on mailVirtualFolderXRef removes each deleted folder's mail links
     * along with it.
     */
    @Query("DELETE FROM virtualFolders WHERE _id IN (:virtualFolderIds)")
    abstract fun deleteVirtualFolders(virtualFolderIds: List<Long>)

    @Query("UPDATE virtualFolders SET etag = NULL")
    abstract fun resetEtags()

    /**
     * Room emits again whenever the virtualFolders table changes, and emits null while no row has
     * the id.
     */
    @Query("SELECT * FROM virtualFolders WHERE _id = :virtualFolderId")
    abstract fun getVirtualFolderFlow(virtualFolderId: Long): Flow<VirtualFolderEntity?>

    @Query("UPDATE virtualFolders SET currentlyRefreshing = :isRefreshing WHERE _id = :virtualFolderId")
    abstract suspend fun setCurrentlyRefreshing(virtualFolderId: Long, isRefreshing: Boolean)
}
