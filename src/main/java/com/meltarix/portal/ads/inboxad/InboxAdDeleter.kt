/*
 * Removes inbox ads in two ways. A single ad mail is handed to the delete tracker. Expired ads of
 * an account are purged from the Room store and from the mail provider, and then ads are fetched
 * again for the folder's service type. Both entry points block the calling thread while their
 * coroutine work runs.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.model.Folder
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import java.util.Date

open class InboxAdDeleter(
    private val mailProviderClient: MailProviderClient,
    private val uimInboxAdLoader: UimInboxAdLoader,
    private val inboxAdDeleteTracker: InboxAdDeleteTracker,
    inboxAdRoomDatabase: InboxAdRoomDatabase
) {

    private val inboxAdDao = inboxAdRoomDatabase.inboxAdDao()

    @Throws(InterruptedException::class)
    fun deleteInboxAd(mail: Mail) {
        // runBlocking throws InterruptedException if the waiting thread is interrupted, which is
        // why the method declares it for Java callers.
        runBlocking {
            inboxAdDeleteTracker.trackDeletedInboxAd(mail.uid)
        }
    }

    /**
     * Deletes "old" InboxAds from room DB which are not visible anymore
     * inboxads have an age-out date when they should not be displayed anymore
     */
    fun deleteExpiredInboxAdsBlocking(account: Account, folder: Folder.ImapFolder) {
        runBlocking {
            val nowMillis = Date().time
            // An ad whose expiresAt equals the current millisecond counts as expired. For example,
            // expiresAt 1000 with now 1000 is removed.
            val deletedInboxAds = inboxAdDao.getAllInboxAdByAccountUuidBlocking(account.uuid)
                .filter { inboxAdResponse -> inboxAdResponse.expiresAt <= nowMillis }
                .map { inboxAdData ->
                    inboxAdDao.delete(inboxAdData)
                    // Each expired row is deleted inside the map, so the resulting list holds
                    // exactly the UUIDs that were removed from Room.
                    return@map inboxAdData.uuid
                }
            Timber.d("count of deleted mails %s", deletedInboxAds.size)

            // The Room ad UUIDs are reused as mail UUIDs, so the provider drops the matching mails
            // in the same pass.
            mailProviderClient.deleteMailsByUuid(deletedInboxAds.toTypedArray())

            // A refetch happens only when something was removed, so a pass with no expired ads
            // triggers no load.
            if (deletedInboxAds.isNotEmpty()) {
                uimInboxAdLoader.retrieveInboxAdsForFolderType(account, FolderHelper.getFolderServiceType(folder))
            }
        }
    }
}
