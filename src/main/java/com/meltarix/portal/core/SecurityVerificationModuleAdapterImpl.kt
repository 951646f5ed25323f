/*
 * Most values are getters, so the prompt timings and the account manager are fetched again on each
 * read. The obligation endpoint is read once, at construction. Access tokens come from the Android
 * account manager, for the Android account that the app's AccountManager maps the id to.
 */
package com.meltarix.portal.core

import android.content.Context
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import com.meltarix.portal.authentication.login.authcodegrant.LoginWithCodeGrantUseCase
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.manager.ClientConfirmationPromptConfigBlock
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.trackingcrashes.CrashManager
import dagger.Lazy
import de.web.mobile.android.mail.R
import kotlin.time.Duration
import okhttp3.OkHttpClient
import android.accounts.AccountManager as AndroidAccountManager

/**
 * The app's side of the security verification module: the prompt timings from the remote config,
 * the accounts and their access tokens, and crash reporting.
 */
class SecurityVerificationModuleAdapterImpl(
    private val context: Context,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val accountManagerLazy: Lazy<AccountManager>,
    override val okHttpClient: OkHttpClient,
    private val featureManager: FeatureManager,
    private val clientConfirmationPromptConfigBlock: ClientConfirmationPromptConfigBlock,
    private val crashManager: CrashManager,
) : SecurityVerificationModuleAdapter {

    /**
     * Read from the config block on every access, so a newly persisted config takes effect without
     * rebuilding the adapter.
     */
    override val notificationExpirationTime: Duration
        get() = clientConfirmationPromptConfigBlock.getClientConfirmationPromptNotificationExpiration()

    override val clientConfirmationPromptRetryIntervals: List<Duration>
        get() = clientConfirmationPromptConfigBlock.getClientConfirmationPromptRetry()

    /**
     * dagger.Lazy.get() builds the manager on first use and returns that same instance after that.
     */
    override val accountManager: AccountManager
        get() = accountManagerLazy.get()

    override val obligationEndpoint: String = context.getString(R.string.obligation_endpoint)

    /**
     * peekAuthToken only returns a token already stored for the account and never asks the
     * authenticator for a new one, so the result is null when none is stored.
     */
    override fun getAccessToken(accountId: AccountId): String? =
        AndroidAccountManager.get(context)
            .peekAuthToken(accountManager.getAndroidAccount(accountId), LoginWithCodeGrantUseCase.ACCESS_TOKEN_TYPE)

    override fun onObligationRequestFailed(exception: Exception) {
        // The failure is reported but not rethrown.
        crashManager.submitHandledCrash(exception, "unverified login obligation request failed")
    }
}
