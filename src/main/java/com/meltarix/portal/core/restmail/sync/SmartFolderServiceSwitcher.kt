/*
 * Forces a folder refresh for all accounts: it first clears every folder etag, then enqueues a
 * list-folders command for each available account with the flag set to true.
 */
package com.meltarix.portal.core.restmail.sync

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.service.PersistentCommandEnqueuer

class SmartFolderServiceSwitcher(
    private val folderRepository: FolderRepository,
    private val accountPreferences: Preferences,
    private val persistentCommandEnqueuer: PersistentCommandEnqueuer
) {

    /**
     * Resets the etags of all folders and requests the folders for every account.
     */
    fun listFoldersForEveryAccount() {
        // Runs before the loop so every queued listing starts with no stored etag.
        folderRepository.resetAllFoldersEtags()
        for (account in accountPreferences.availableAccounts) {
            persistentCommandEnqueuer.listFolders(account.id, true)
        }
    }
}
