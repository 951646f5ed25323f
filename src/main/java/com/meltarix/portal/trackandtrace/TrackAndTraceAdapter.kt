package com.meltarix.portal.trackandtrace

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.LoginException
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.mailsync.sync.MailSyncAccount
import com.meltarix.portal.android.mail.mailsync.sync.SmartFolderSync
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModule
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModuleAdapter
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderMetaEntity
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceCommunicator
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.network.MailCommunicatorProvider
import kotlinx.coroutines.runBlocking

/**
 * What the app gives the track-and-trace module: the orders' mails from the mail sync and the
 * mail store, and the service signed in with the account.
 */
class TrackAndTraceAdapter(
    private val preferences: Preferences,
    private val mailDatabase: MailDatabase,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
) : TrackAndTraceModuleAdapter {

    /**
     * Searches the mail service for the mails not stored yet and stores them in their folders.
     */
    override fun searchAndPersistMailsByUids(remoteUidList: List<String>, accountUid: String) {
        // A uid that is not in the preferences leaves the mail store untouched.
        val account = preferences.getAccount(accountUid) ?: return
        // Duplicates are dropped and stored uids are removed. For example, ["a","b","a"] with "b"
        // stored gives ["a"].
        val missingUids = remoteUidList.distinct() - mailDatabase.mailDao().getAllRemoteMailUuids(accountUid).toSet()
        // Returning here avoids starting a download when nothing is missing.
        if (missingUids.isEmpty()) return
        // The cast throws ClassCastException if the component's smartFolderSync is any other
        // implementation.
        val smartFolderSync = MailSyncModule.mailSyncComponent.smartFolderSync as SmartFolderSync
        // runBlocking holds the calling thread until the download has finished.
        runBlocking { smartFolderSync.downloadMissingMails(MailSyncAccount(accountUid, account.id), missingUids) }
    }

    /**
     * Places the ads of the account's shopping category, the rows its inbox ads have in the mail
     * store, between the orders at their dates, in place of the ones placed before.
     */
    override fun handleOrderAds(accountUid: String) {
        // An account missing from the preferences leaves the placeholders as they are.
        val account = preferences.getAccount(accountUid) ?: return
        val repo = TrackAndTraceModule.trackAndTraceComponent.trackAndTraceRepo
        val shopping = mailDatabase.virtualFolderDao().getVirtualFolderByType(accountUid, FolderTypes.SMART_FOLDER_TYPE_ORDERS)
        // With no shopping folder there are no ads, so the old placeholders are removed and none
        // are added.
        val ads = shopping?.let { mailDatabase.mailDao().getInboxAdsByFolderId(account.id, it.id) }.orEmpty()
            .filter { !MessageType.isEmail(it.mailType) && it.isHidden == 0 }
        // The old ads are removed before inserting, so the new placeholders do not become part of
        // the removal.
        repo.removeOldInboxAds(repo.getOrderAds(accountUid))
        repo.insertAdsPlaceHolders(ads.map { GenericOrderMetaEntity(it.remoteMailUid, accountUid, it.mailType, "", it.internalDate) })
    }

    /**
     * Only the mail id picks the mail; accountId does not narrow the update.
     */
    override fun setFavoriteState(accountId: Long, mailId: Long, newFavoriteState: Boolean) =
        mailDatabase.mailDao().updateMailStarredState(listOf(mailId), newFavoriteState)

    /**
     * Hides the mails, as a swipe in the mail list does.
     */
    override suspend fun deleteMailsByUid(accountId: Long, mailUids: List<String>) = setHidden(mailUids, true)

    /**
     * Mails are unhidden first and only then are the previously starred ones starred again. Uids
     * with no stored mail are skipped.
     */
    override suspend fun undoMailDeletion(accountId: Long, mailUids: List<String>, previouslyStarredMailUids: List<String>) {
        setHidden(mailUids, false)
        val starredIds = mailDatabase.mailDao().getMailsByUuid(previouslyStarredMailUids).map { it.id }
        mailDatabase.mailDao().updateMailStarredState(starredIds, true)
    }

    /**
     * Uids with no stored mail are skipped. The hidden state is stored as 1 or 0.
     */
    private suspend fun setHidden(mailUids: List<String>, hidden: Boolean) {
        val mailIds = mailDatabase.mailDao().getMailsByUuid(mailUids).map { it.id }
        mailDatabase.mailDao().updateMailsHiddenState(mailIds.toTypedArray(), if (hidden) 1 else 0)
    }

    /**
     * An unknown account and a missing token both end in LoginException.
     */
    @Throws(LoginException::class)
    override fun getTrackAndTraceCommunicator(accountUid: String): TrackAndTraceCommunicator =
        mailCommunicatorProvider.getTrackAndTraceCommunicator(preferences.getAccount(accountUid)?.toAccountId() ?: throw LoginException())
}
