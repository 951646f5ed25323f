/*
 * Checks on a background coroutine whether a folder's oldest stored ad has expired and, if so,
 * forces a new ad load for that folder. execute returns at once. Looking up the account, checking
 * expiry and loading all happen in the launched coroutine. A missing account or a folder without
 * an expired ad is only logged.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.ads.exception.FolderNotAllowedToShowAdsException
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.util.TimeProvider

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class RenewAdsIfAtLeastOneExpiredForFolderUseCase(
    private val timeProvider: TimeProvider,
    private val inboxAdsRepository: InboxAdsRepository,
    private val uimInboxAdLoader: UimInboxAdLoader,
    private val preferences: Preferences,
    backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * The scope belongs to this object, so launched jobs are not tied to any caller's lifecycle.
     */
    private val scope = CoroutineScope(backgroundDispatcher)

    fun execute(accountId: Long, folderType: Int) {
        scope.launch {
            val account = preferences.getAccount(accountId)

            if (account == null) {
                Timber.d("Account for id: $accountId returns null")
                return@launch
            }

            val hasExpiredAd = checkIfFolderHasAtLeastOneExpiredAd(account.uuid, folderType)

            if (!hasExpiredAd) {
                Timber.d("No expired ads for ${FolderTypes.FOLDER_TYPE_TO_NAME[folderType]}")
                return@launch
            }

            try {
                // Forces the SmAdi call regardless of on-demand settings. Download errors are
                // already caught inside the loader, so only the folder exception can reach the
                // catch here.
                uimInboxAdLoader.retrieveInboxAdsForFolderType(
                    account,
                    folderType,
                    isOnDemandAbTestEnabled = false,
                    forceSmAdiCall = true,
                )
            } catch (e: FolderNotAllowedToShowAdsException) {
                Timber.e(e)
            }
        }
    }

    private suspend fun checkIfFolderHasAtLeastOneExpiredAd(accountUuid: String, folderType: Int): Boolean {
        // A folder type with no name counts as not expired, so no load happens. A folder with no
        // saved ad returns true, so an empty folder gets loaded.
        val smartCategoryName = FolderTypes.FOLDER_TYPE_TO_NAME[folderType] ?: return false
        val oldestSavedAdForTheFolder = inboxAdsRepository.getTheOldestSavedAdForFolder(
            accountUuid,
            smartCategoryName,
        ) ?: return true

        // The comparison is strict: an ad whose expiresAt equals the current time is not yet
        // treated as expired.
        return oldestSavedAdForTheFolder.expiresAt < timeProvider.currentTimeMillis
    }
}
