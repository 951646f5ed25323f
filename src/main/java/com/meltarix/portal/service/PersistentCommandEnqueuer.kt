package com.meltarix.portal.service

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * Runs the mail service commands of the app's accounts one after another in the background.
 */
class PersistentCommandEnqueuer(
    private val preferences: Preferences,
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(),
) {

    /**
     * Lists the account's folders; with [force], whatever etag it has.
     */
    fun listFolders(accountId: Long, force: Boolean) {
        // The single thread runs the commands one at a time, in the order they were queued.
        executor.execute {
            // An account that is gone by the time the command runs is skipped without a log.
            val account = preferences.getAccount(accountId) ?: return@execute
            try {
                MailSyncModule.mailSyncComponent.listSmartFolderOperation.execute(account.uuid, force)
            } catch (e: Exception) {
                Timber.w(e, "Listing the folders of account %d failed", accountId)
            }
        }
    }
}
