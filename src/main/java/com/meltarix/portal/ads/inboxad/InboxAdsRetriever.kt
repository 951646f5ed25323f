/*
 * Picks which folder types get inbox ads, based on the fetch-on-entering-smart-category setting
 * and the one-inbox feature, and passes the loading to UimInboxAdLoader. Sync either loads one
 * section or every folder. On-demand loads one allowed smart folder and then refreshes the stored
 * ads. Expiry checks go to the renewal use case.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.mail.maillist.FeatureManagerModuleAdapter
import com.meltarix.portal.manager.AdvertisementConfigBlock

class InboxAdsRetriever(
    private val advertisementConfigBlock: AdvertisementConfigBlock,
    private val uimInboxAdLoader: UimInboxAdLoader,
    private val featureManagerModuleAdapter: FeatureManagerModuleAdapter,
    private val inboxAdDbInserter: InboxAdDbInserter,
    private val renewAdsIfAtLeastOneExpiredForFolderUseCase: RenewAdsIfAtLeastOneExpiredForFolderUseCase,
) {
    /**
     * With fetch-on-enter on, sync loads only the inbox or general section and leaves the other
     * smart folders to on-demand requests. With it off, sync loads every folder.
     */
    fun retrieveInboxAdsOnSync(account: Account) {
        if (advertisementConfigBlock.fetchAdsOnEnteringSmartCategory()) {
            // With one-inbox active the inbox ad is requested under the general folder instead of the inbox.
            if (featureManagerModuleAdapter.isOneInboxFeatureActivatedForAccount(account.id)) {
                uimInboxAdLoader.retrieveInboxAdsForFolderType(
                    account,
                    FolderTypes.FOLDER_TYPE_GENERAL,
                )
            } else {
                uimInboxAdLoader.retrieveInboxAdsForFolderType(
                    account,
                    FolderTypes.FOLDER_TYPE_INBOX,
                )
            }
        } else {
            uimInboxAdLoader.retrieveInboxAdsForAllFolders(account)
        }
    }

    fun retrieveInboxAdsOnDemand(account: Account, folderType: Int) {
        // When fetch-on-enter is off, sync has already requested every folder, so there is nothing
        // to do here.
        if (!advertisementConfigBlock.fetchAdsOnEnteringSmartCategory()) {
            return
        }

        // Copied to a mutable set so the general folder can be dropped for one-inbox accounts without
        // changing the shared constant.
        val smartInboxFolderTypes = FolderTypes.SMART_INBOX_FOLDER_TYPES.toMutableSet()

        if (featureManagerModuleAdapter.isOneInboxFeatureActivatedForAccount(account.id)) {
            smartInboxFolderTypes.remove(FolderTypes.FOLDER_TYPE_GENERAL)
        }

        // Example: a one-inbox account opening the general folder has it removed from the set, so
        // nothing is loaded and nothing is refreshed.
        if (smartInboxFolderTypes.contains(folderType)) {
            // Passes true as isOnDemandAbTestEnabled. The refresh below runs only after this load.
            uimInboxAdLoader.retrieveInboxAdsForFolderType(account, folderType, true)
            inboxAdDbInserter.refreshInboxAds(account)
        }
    }

    fun retrieveInboxAdsOnExpiryAdCheck(accountId: Long, folderType: Int) {
        // Returns at once, because the use case does its work in its own coroutine.
        renewAdsIfAtLeastOneExpiredForFolderUseCase.execute(accountId, folderType)
    }
}
