package com.meltarix.portal.database.providers.clients

import com.meltarix.portal.android.database.room.MailDatabase

/**
 * Writes to the mail table on behalf of code outside the database layer.
 */
class MailProviderClient(private val database: MailDatabase) {

    /**
     * Deletes the mail rows with these remote uids (an inbox ad's row has the ad's uuid).
     */
    fun deleteMailsByUuid(uuids: Array<String>) {
        // An empty array skips the DAO call, so no delete with an empty uid list is issued.
        if (uuids.isNotEmpty()) database.mailDao().deleteByUids(uuids.toList())
    }
}
