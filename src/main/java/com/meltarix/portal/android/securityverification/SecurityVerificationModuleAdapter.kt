package com.meltarix.portal.android.securityverification

import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.manager.AccountManager
import kotlin.time.Duration
import okhttp3.OkHttpClient

/**
 * What the security verification module asks of the app.
 */
interface SecurityVerificationModuleAdapter {
    /**
     * Stored notifications older than this are stale.
     */
    val notificationExpirationTime: Duration

    /**
     * The pause before each attempt to find an obligation.
     */
    val clientConfirmationPromptRetryIntervals: List<Duration>

    val accountManager: AccountManager

    /**
     * The obligation request is sent with this client; the fetcher adds the bearer header itself.
     */
    val okHttpClient: OkHttpClient

    /**
     * Where the pending unverified-login obligation of an account is asked for.
     */
    val obligationEndpoint: String

    /**
     * Null means no token: the fetcher then returns no obligation, sends no request and reports
     * nothing.
     */
    fun getAccessToken(accountId: AccountId): String?

    fun onObligationRequestFailed(exception: Exception)
}
