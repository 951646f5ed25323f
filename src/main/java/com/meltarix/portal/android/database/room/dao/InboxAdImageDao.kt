/*
 * Images of the inbox ads, keyed by the ad's row id.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.InboxAdImage

@Dao
interface InboxAdImageDao {
    @Insert
    fun insertInboxAdImages(images: List<InboxAdImage>)

    /**
     * Empty list when the ad has no images.
     */
    @Query("SELECT * FROM inboxAdImage WHERE adId = :adId")
    fun getInboxAdImages(adId: Long): List<InboxAdImage>
}
