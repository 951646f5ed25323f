package com.meltarix.portal.ui.maillist

import androidx.fragment.app.Fragment
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.ads.inboxad.InboxAdsRetriever
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.mailsync.sync.FolderSync
import com.meltarix.portal.android.mail.mailsync.sync.MailSyncAccount
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.android.mail.tracking.TrackingModule
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.android.mail.tracking.TrackingData
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.model.Folder
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.ui.main.FolderSelectedListenerProvider
import com.meltarix.portal.ui.main.MainFragment
import com.meltarix.portal.ui.smartinbox.PermissionStatus
import com.meltarix.portal.ui.smartinbox.PermissionType
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The app's side of the mail list: its folders, syncs, ads, permissions and pixels, and the host's
 * mail tab. Syncs and ad requests run on the background dispatcher.
 */
class MailListModuleAdapterImpl(
    private val preferences: Preferences,
    private val database: MailDatabase,
    private val folderHelperWrapper: FolderHelperWrapper,
    private val baseFolderSyncLazy: dagger.Lazy<FolderSync>,
    private val draftRepo: dagger.Lazy<DraftRepo>,
    private val inboxAdsRetriever: InboxAdsRetriever,
    private val inboxAdsRepository: InboxAdsRepository,
    private val smartInboxPermissionStore: SmartInboxPermissionStore,
    private val trackerLazy: dagger.Lazy<MailModuleTracker>,
    private val backgroundDispatcher: CoroutineDispatcher,
) : MailListModuleAdapter {

    /** The start creates this adapter before the tracking and mail sync modules: both are read at first use. */
    private val tracker get() = trackerLazy.get()
    /**
     * Read late, like the tracker, so FolderSync is fetched only when a folder is first synced or
     * loaded.
     */
    private val baseFolderSync get() = baseFolderSyncLazy.get()

    /**
     * Flag removal, ad requests and syncs launch here, off the caller's thread. The caller does
     * not wait for them.
     */
    private val scope = CoroutineScope(backgroundDispatcher)

    /**
     * True when the host's current main fragment is the mail tab's.
     */
    fun isCurrentFragmentMailMainFragment(fragment: Fragment?): Boolean = fragment is MainFragment

    /**
     * A trusted mail's row counts a pixel of its kind (TrackerType).
     */
    override fun track(item: MailListItem, trackerType: TrackerType) {
        // Only mail rows with a trusted logo count. The kind's name goes in lowercase, as
        // type=<name>&logoid=<id>.
        if (item is MailListMailItem && item.trustedLogoId != null) {
            tracker.callTracker(item.accountId, MailListTrackerSections.MAILLIST_TRUSTED, "type=${trackerType.name.lowercase()}&logoid=${item.trustedLogoId}")
        }
    }

    /**
     * A trusted mail counts as seen; a mail with schema.org markup, trusted images or discount
     * offers counts its exposure with them. The orders list's rows count nothing here.
     */
    override fun trackExposure(accountId: Long, trackingData: TrackingData) {
        when (trackingData) {
            is TrackingData.TrustedMailData -> tracker.callTracker(
                accountId,
                MailListTrackerSections.MAILLIST_TRUSTED,
                "type=view&logoid=${trackingData.logoId}&checkid=${trackingData.checkId}&foldertype=${trackingData.mailType}",
            )
            is TrackingData.PGAMailData -> with(trackingData) {
                // emailFolderType goes in without a key of its own, so it must already hold its
                // own key=value text.
                tracker.callTracker(
                    accountId,
                    MailListTrackerSections.PGA_MAILLIST,
                    "logoid=$logoId&checkid=$checkId&mailuid=$mailUid&images=$trustedImages&imageswithdiscount=$trustedImagesWithDiscount&" +
                        "$emailFolderType&position=$messagePosition",
                )
            }
            is TrackingData.OrderData -> Unit
        }
    }

    /**
     * The smart-inbox categories show their mails once the user gave the smart-inbox permission.
     */
    private fun hasSmartInboxPermission(accountId: Long): Boolean = preferences.getAccount(accountId)?.let {
        // Any other state, a permission never stored or an unknown account all count as not given.
        smartInboxPermissionStore.readPermission(it.uuid, PermissionType.SI_SMART_INBOX)?.state == PermissionStatus.VALID
    } == true

    /**
     * Newsletter, shopping and social media share the one smart-inbox permission.
     */
    override fun isAccountNewsletterPermission(accountId: Long) = hasSmartInboxPermission(accountId)

    override fun isAccountShoppingPermission(accountId: Long) = hasSmartInboxPermission(accountId)

    override fun isAccountSocialMediaPermission(accountId: Long) = hasSmartInboxPermission(accountId)

    /**
     * The folder helper is read on the background dispatcher, not on the caller's thread.
     */
    override suspend fun getDefaultFolder(accountId: Long): Folder =
        withContext(backgroundDispatcher) { folderHelperWrapper.getDefaultFolder(accountId) }

    override fun removeNewFlagsFor(accountId: Long, folder: Folder.VirtualFolder) {
        scope.launch {
            val xRefDao = database.mailVirtualFolderXRefDao()
            // The virtual folder's id alone selects the mails whose new flag is cleared.
            xRefDao.updateIsNewForMailsIn(xRefDao.getMailIdsForVirtualFolderId(folder.folderId))
        }
    }

    override fun retrieveInboxAdsForFolderTypeOnDemand(accountId: Long, folder: Folder) {
        scope.launch {
            // An unknown account requests no ads.
            preferences.getAccount(accountId)?.let { inboxAdsRetriever.retrieveInboxAdsOnDemand(it, folder.type) }
        }
    }

    override suspend fun onInboxAdClicked(mailId: Long): String? = withContext(backgroundDispatcher) {
        // The ad is looked up by the mail's remote uid, so a mail that is not an ad gives null.
        // The blocking mail read is why this runs on the background dispatcher.
        val inboxAd = inboxAdsRepository.getInboxAdByUuid(database.mailDao().getMailBlocking(mailId).remoteMailUid) ?: return@withContext null
        // Every click URL of the ad is reported before the landing URL is returned.
        inboxAd.clickUrls.forEach(TrackingModule.getTrackingComponent().tracker::trackCustomUrl)
        // The first image's click URL is the one opened. An ad without images gives null.
        inboxAdsRepository.getInboxAdImages(inboxAd.id).firstOrNull()?.clickUrl
    }

    /**
     * A folder of the mail server syncs through the folder sync, a virtual folder through the smart
     * folder sync. The drafts folder shows the draft store, so it downloads the server's drafts
     * into it instead.
     */
    override fun refreshFolder(accountId: Long, folder: Folder) = withFolderSync(accountId, folder) { account, sync ->
        if (folder is Folder.ImapFolder && database.folderDao().getFolderById(folder.folderId)?.type == FolderTypes.FOLDER_TYPE_DRAFTS) {
            // A failed download is logged, not thrown, so the sync state below is still written,
            // as failed.
            val downloaded = runCatching { draftRepo.get().downloadDrafts(account.accountId) }.onFailure { Timber.w(it, "Downloading the drafts failed") }
            // Records whether this attempt succeeded and when it ran.
            database.folderDao().setSyncState(folder.folderId, downloaded.isSuccess, System.currentTimeMillis())
        } else if (sync.preSync(account, folder)) {
            sync.sync(account, folder)
        }
    }

    override fun loadMore(accountId: Long, folder: Folder) = withFolderSync(accountId, folder) { account, sync -> sync.loadMore(account, folder) }

    private fun withFolderSync(accountId: Long, folder: Folder, block: (MailSyncAccount, FolderSync) -> Unit) {
        // With an unknown account, or a folder that is neither IMAP nor virtual, the block never
        // runs.
        val account = preferences.getAccount(accountId) ?: return
        val sync = when (folder) {
            is Folder.ImapFolder -> baseFolderSync
            is Folder.VirtualFolder -> MailSyncModule.mailSyncComponent.smartFolderSync
            else -> return
        }
        // The block runs on the background scope, and the caller returns before it finishes.
        scope.launch { block(MailSyncAccount(account.uuid, account.id), sync) }
    }

    /**
     * Only a main fragment that provides a listener hears the choice. Otherwise it is dropped.
     */
    override fun onFolderSelected(hostActivityApi: HostActivityApi, accountId: Long, folder: Folder, folderType: Int) {
        (hostActivityApi.getCurrentMainFragment() as? FolderSelectedListenerProvider)?.getFolderSelectedListener()
            ?.onFolderSelected(accountId, folder, folderType)
    }

    /**
     * Nothing in the app tells apart where a list was opened from yet.
     */
    override fun setComingFrom(hostActivityApi: HostActivityApi, fromSmartInbox: Boolean) = Unit
}
