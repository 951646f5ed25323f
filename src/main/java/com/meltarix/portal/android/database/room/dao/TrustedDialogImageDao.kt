/*
 * Room DAO that stores trusted-dialog images and reads them back for a batch of mails.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity

@Dao
abstract class TrustedDialogImageDao : BaseDao<TrustedDialogImageEntity>() {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTrustedDialogImageBlocking(entities: List<TrustedDialogImageEntity>)

    /**
     * The _id column holds the mail's id (TrustedDialogImageEntity.mailId), so this matches images
     * by mail, not by imageId.
     */
    @Query("SELECT * FROM trusteddialogimages WHERE _id IN (:mailIds)")
    abstract fun getImagesForMails(mailIds: List<Long>): List<TrustedDialogImageEntity>
}
