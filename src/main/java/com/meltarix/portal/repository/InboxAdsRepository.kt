package com.meltarix.portal.repository

import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.entities.InboxAdData

/**
 * The stored inbox ads.
 */
class InboxAdsRepository(private val inboxAdRoomDatabase: InboxAdRoomDatabase) {

    /**
     * The ad of the account's folder section created first, null when there is none.
     */
    suspend fun getTheOldestSavedAdForFolder(accountUuid: String, folder: String): InboxAdData? =
        inboxAdRoomDatabase.inboxAdDao().getOldestInboxAd(accountUuid, folder)

    /**
     * Null when no stored ad has this uuid.
     */
    suspend fun getInboxAdByUuid(uuid: String): InboxAdData? = inboxAdRoomDatabase.inboxAdDao().getInboxAdByUuid(uuid)

    /**
     * Unlike the suspend lookups, this returns whatever the image DAO returns.
     */
    fun getInboxAdImages(adId: Long) = inboxAdRoomDatabase.inboxAdImageDao().getInboxAdImages(adId)

    suspend fun updateSuspend(inboxAd: InboxAdData) = inboxAdRoomDatabase.inboxAdDao().update(inboxAd)

    /**
     * Blocks the calling thread until every stored ad is deleted.
     */
    fun deleteAllInboxAds() = inboxAdRoomDatabase.inboxAdDao().deleteAllMessagesBlocking()
}
