/*
 * Maps a folder type to a targeting section and downloads inbox ads for it, or deletes every
 * stored inbox ad when ads are not allowed. A folder request first checks the ad config. It then
 * picks the section; for smart folders it also checks the smart-inbox permission and the allowed
 * categories. Finally loadInboxAd checks the ad controller and either downloads or clears.
 * Unsupported folder types throw FolderNotAllowedToShowAdsException before any download, while
 * download failures are caught and logged inside loadInboxAd.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.account.Account
import com.meltarix.portal.ads.AdController
import com.meltarix.portal.ads.exception.FolderNotAllowedToShowAdsException
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.featuretoggle.features.SmartCategoriesForInboxAdProvider
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.ui.smartinbox.PermissionStatus
import com.meltarix.portal.ui.smartinbox.PermissionType
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore

import timber.log.Timber

class UimInboxAdLoader(
    private val mailRepository: MailRepository,
    private val inboxAdDownloader: InboxAdDownloader,
    private val inboxAdDao: InboxAdDao,
    private val smartCategoriesForInboxAdProvider: SmartCategoriesForInboxAdProvider,
    private val smartInboxPermissionStore: SmartInboxPermissionStore,
    private val advertisementConfigBlock: AdvertisementConfigBlock,
    private val adController: AdController,
) {
    /**
     * A folder type that throws here stops the loop, so later folders are not requested. If inbox
     * ads are disabled, each call clears the stored ads again.
     */
    @Throws(FolderNotAllowedToShowAdsException::class)
    fun retrieveInboxAdsForAllFolders(account: Account) {
        // The inbox folder loads the inbox section, so the loop below skips the undefined smart folder.
        retrieveInboxAdsForFolderType(account, FolderTypes.FOLDER_TYPE_INBOX)
        // The inbox section is loaded once above; the undefined smart folder is skipped in the loop
        FolderTypes.smartInboxFolderTypes.forEach { folderType ->
            if (folderType != FolderTypes.FOLDER_TYPE_UNDEFINED_SMART_FOLDER) {
                retrieveInboxAdsForFolderType(account, folderType)
            }
        }
    }

    @Throws(FolderNotAllowedToShowAdsException::class)
    fun retrieveInboxAdsForFolderType(
        account: Account,
        folderType: Int,
        isOnDemandAbTestEnabled: Boolean = false,
        forceSmAdiCall: Boolean = false,
    ) {
        // When disabled, ads are removed from both the mail repository and the Room DAO on every
        // call, not only once.
        if (advertisementConfigBlock.isInboxAdEnabled()) {
            val targetingSection: String =
                when (folderType) {
                    // The inbox, unknown and undefined smart folders share the "app_and/inbox" section.
                    FolderTypes.FOLDER_TYPE_INBOX, FolderTypes.FOLDER_TYPE_UNKNOWN, FolderTypes.FOLDER_TYPE_UNDEFINED_SMART_FOLDER ->
                        SMART_PREFIX + "inbox"

                    // Each listed smart folder uses its mapped name as the section. For example, a
                    // type mapped to name X loads "app_and/X", but only if that category passes
                    // the permission check.
                    FolderTypes.FOLDER_TYPE_NEWSLETTER, FolderTypes.FOLDER_TYPE_ORDERS, FolderTypes.FOLDER_TYPE_GENERAL,
                    FolderTypes.FOLDER_TYPE_SOCIAL_MEDIA, FolderTypes.FOLDER_TYPE_CONTRACTS,
                -> {
                        // A listed type missing from the name map throws rather than falling back
                        // to the inbox section.
                        val smartCategoryName =
                            FolderTypes.FOLDER_TYPE_TO_NAME[folderType]
                                ?: throw FolderNotAllowedToShowAdsException(
                                    "Unknown smart folder type: $folderType",
                                )

                        if (!isSmartCategoryCapableToShowAds(account, smartCategoryName)) {
                            Timber.d(
                                "Smart category $smartCategoryName is not allowed to display ads",
                            )
                            // Returning here skips the download and leaves any ads already stored
                            // for the category untouched.
                            return
                        }
                        SMART_PREFIX + smartCategoryName
                    }

                    else ->
                        throw FolderNotAllowedToShowAdsException(
                            "Unsupported folder type for ads: $folderType",
                        )
                }
            loadInboxAd(account, targetingSection, isOnDemandAbTestEnabled, forceSmAdiCall)
        } else {
            Timber.d("Inbox ads disabled from CoCos, all inbox ads removed")
            mailRepository.deleteAllInboxAds()
            inboxAdDao.deleteAllMessagesBlocking()
        }
    }

    /**
     * Returns true only when a smart-inbox permission record exists, its state is VALID, and the
     * category is in the allowed list. A missing record gives false.
     */
    private fun isSmartCategoryCapableToShowAds(
        account: Account,
        category: String,
    ): Boolean {
        val smartInboxPermissionData =
            smartInboxPermissionStore.readPermission(
                account.uuid,
                PermissionType.SI_SMART_INBOX,
            )
        if (
            smartInboxPermissionData != null &&
            smartInboxPermissionData.state == PermissionStatus.VALID
        ) {
            return smartCategoriesForInboxAdProvider.getSmartCategoriesAllowedToDisplayAds().contains(
                category,
            )
        }
        return false
    }

    private fun loadInboxAd(
        account: Account,
        targetingSection: String,
        isOnDemandAbTestEnabled: Boolean,
        forceSmAdiCall: Boolean = false,
    ) {
        // All exceptions from the download or the deletes are logged and swallowed, so callers
        // never see a failed load.
        try {
            if (adController.shouldShowAds()) {
                Timber.d("Request Inbox Ads download for targetingSection %s", targetingSection)
                inboxAdDownloader.downloadInboxAdsBlocking(
                    account,
                    targetingSection,
                    isOnDemandAbTestEnabled,
                    forceSmAdiCall,
                )
            } else {
                // When the controller forbids ads, both stores are cleared, just as when inbox ads
                // are disabled in the config.
                Timber.d("No Inbox ad allowed, all inbox ads removed")
                mailRepository.deleteAllInboxAds()
                inboxAdDao.deleteAllMessagesBlocking()
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception while loading Inbox Ads")
        }
    }

    private companion object {
        /**
         * Joined with either "inbox" or a smart category name to form the targeting section.
         */
        private const val SMART_PREFIX = "app_and/"
    }
}
