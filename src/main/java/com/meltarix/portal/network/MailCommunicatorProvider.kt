package com.meltarix.portal.network

import android.accounts.AccountManager
import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.mailsync.network.MailSyncNetworkCommunicator
import com.meltarix.portal.authentication.login.authcodegrant.LoginWithCodeGrantUseCase
import de.web.mobile.android.mail.R
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * Hands the feature modules their communicators with the mail service, signed in with the
 * account's access token.
 */
class MailCommunicatorProvider(
    private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val preferences: Preferences,
) {

    fun getMailSyncNetworkCommunicator(accountId: AccountId): MailSyncNetworkCommunicator =
        MailSyncNetworkCommunicator(context.getString(R.string.mail_rest_base_url).toHttpUrl(), okHttpClient) {
            accessToken(accountId)
        }

    private fun accessToken(accountId: AccountId): String? = preferences.getAccount(accountId.uuid)?.let {
        AccountManager.get(context).peekAuthToken(it.getAndroidAccount(context), LoginWithCodeGrantUseCase.ACCESS_TOKEN_TYPE)
    }
}
