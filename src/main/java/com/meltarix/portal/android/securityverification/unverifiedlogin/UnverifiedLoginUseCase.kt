/*
 * Finds a pending unverified-login obligation by walking the accounts in a chosen order and
 * handing each one, together with obligationProvider, to the RetryingObligationProvider. The inner
 * provider first asks the fetcher directly and, only if that yields null, falls back to the latest
 * stored notification newer than the expiration window. The first non-null obligation ends the
 * search, and null means no account produced one.
 */
package com.meltarix.portal.android.securityverification.unverifiedlogin

import com.meltarix.portal.android.mail.account.data.Account2
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.account.sort.Order
import com.meltarix.portal.android.mail.tracking.helper.TimeProvider
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import com.meltarix.portal.android.securityverification.notification.data.SecurityNotificationRepository
import kotlin.time.DurationUnit
import timber.log.Timber

open class UnverifiedLoginUseCase(
    private val moduleAdapter: SecurityVerificationModuleAdapter,
    private val accountManager: AccountManager,
    private val repository: SecurityNotificationRepository,
    private val obligationFetcher: UnverifiedLoginObligationFetcher,
    private val timeProvider: TimeProvider,
    private val retryingObligationProvider: RetryingObligationProvider = RetryingObligationProvider(
        retryInterval = moduleAdapter.clientConfirmationPromptRetryIntervals
    )
) {
    /**
     * Expiration window in milliseconds, subtracted from the current time to form the cut-off for
     * stored notifications; for example, a one-hour expiration at time 10,000,000 gives a cut-off
     * of 6,400,000.
     */
    private val staleDuration: Long = moduleAdapter.notificationExpirationTime.toLong(DurationUnit.MILLISECONDS)

    internal open val obligationProvider: ObligationProvider = object : ObligationProvider {

        override suspend fun getObligation(targetAccount: Account2, securityCheckAttempt: Int): UnverifiedLoginObligation? {
            Timber.v("Checking for obligation - attempt $securityCheckAttempt")

            // A fetcher result always wins, and the repository lookup runs only when the fetcher
            // returns null.
            return obligationFetcher.requestObligation(targetAccount.accountId)
                ?: repository.getLastAccountNotificationSince(
                    accountId = targetAccount.accountId,
                    timestamp = timeProvider.currentTimeMillis - staleDuration
                )
        }
    }

    suspend fun getObligationFromAllSources(): UnverifiedLoginObligation? {
        // When the unified inbox was last used, the default account is checked first; otherwise
        // accounts are checked in last-used order.
        val order = if (accountManager.isLastUsedAccountUnifiedInbox) {
            Order.DEFAULT_ACCOUNT_FIRST
        } else {
            Order.LAST_USED_FIRST
        }
        accountManager.getAllAccounts(order).forEach { account ->
            val obligation = retryingObligationProvider.getObligation(account, obligationProvider)
            // Returning from inside forEach exits the whole function, so later accounts are not
            // queried once one yields an obligation.
            if (obligation != null) return obligation
        }

        Timber.v("Checked for unverified login obligation, none found")
        return null
    }

    /**
     * Immediately requests an [UnverifiedLoginObligation] from the
     * [UnverifiedLoginObligationFetcher] for the passed [account].
     */
    suspend fun requestObligation(account: Account2) = obligationFetcher.requestObligation(account.accountId)
}
