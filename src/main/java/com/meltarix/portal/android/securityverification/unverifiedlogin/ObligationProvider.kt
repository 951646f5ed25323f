package com.meltarix.portal.android.securityverification.unverifiedlogin

import com.meltarix.portal.android.mail.account.data.Account2

/**
 * One attempt to find an account's pending obligation.
 */
interface ObligationProvider {
    /**
     * securityCheckAttempt counts from 1; null means nothing was found on this attempt.
     */
    suspend fun getObligation(targetAccount: Account2, securityCheckAttempt: Int): UnverifiedLoginObligation?
}
