package com.meltarix.portal.android.securityverification.unverifiedlogin

import com.meltarix.portal.android.mail.account.data.Account2
import kotlin.time.Duration
import kotlinx.coroutines.delay

/**
 * Asks a provider once per interval, after waiting that interval, until it finds an obligation.
 */
class RetryingObligationProvider(private val retryInterval: List<Duration>) {

    suspend fun getObligation(account: Account2, provider: ObligationProvider): UnverifiedLoginObligation? {
        // One attempt per interval, so an empty list makes no request and returns null; e.g. [2s,
        // 5s] asks at about 2s and 7s.
        retryInterval.forEachIndexed { index, interval ->
            delay(interval)
            provider.getObligation(account, index + 1)?.let { return it }
        }
        return null
    }
}
