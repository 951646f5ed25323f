package com.meltarix.portal.mail.maillist.ads

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.MailListEntity

/**
 * The ads a list shows outside the mail list, loaded from their rows in the mail store before the
 * list is bound, so binding a row reads nothing from the store.
 */
class ProgrammaticInboxAdLoaderWrapper(private val mailDatabase: MailDatabase) {

    /**
     * Empty until the first load, so getAd answers null before that. Each load replaces the whole
     * map.
     */
    private var ads: Map<String, MailListEntity> = emptyMap()

    /**
     * Loads the ads of these remote uids in place of the ones loaded before.
     */
    suspend fun load(remoteUids: List<String>) {
        // Keyed by remote uid; if two rows share one, the last row read wins.
        ads = mailDatabase.mailDao().getMailsByUuid(remoteUids).associateBy { it.remoteMailUid }
    }

    fun getAd(remoteUid: String): MailListEntity? = ads[remoteUid]
}
