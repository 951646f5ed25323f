/*
 * Builds, per account, the network clients the feature modules use for the mail, suggestion,
 * track-and-trace and SMADI2 services. Each builder starts from the shared OkHttpClient and adds
 * the authentication module's logout interceptor through signedInClient. It then wraps that client
 * in a Retrofit instance whose base URL comes from a string resource and whose bodies go through
 * Jackson. The access token is read from the Android AccountManager's cached token of the account
 * found in Preferences. The draft, outbox, suggestion and SMADI2 paths read the token again on
 * each request, while track-and-trace reads it once when built. Nothing is cached between calls:
 * each getter builds new clients and Retrofit instances.
 */
package com.meltarix.portal.network

import android.accounts.AccountManager
import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.data.AccountId
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.meltarix.portal.android.lib.LoginException
import com.meltarix.portal.android.mail.mailsync.network.MailSyncNetworkCommunicator
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceCommunicator
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceRestInterface
import com.meltarix.portal.android.mail.smadi2.Smadi2NetworkCommunicator
import com.meltarix.portal.android.mail.smadi2.Smadi2RestInterface
import com.meltarix.portal.android.mail.smadi2.model.GetInboxAdsRequest
import com.meltarix.portal.authentication.AuthenticationModule
import com.meltarix.portal.authentication.login.authcodegrant.LoginWithCodeGrantUseCase
import com.meltarix.portal.android.mail.outboxsync.operation.network.SuggestionCommunicator
import com.meltarix.portal.network.modulecommunicators.DraftSyncServiceNetworkCommunicator
import com.meltarix.portal.network.modulecommunicators.OutboxSyncNetworkCommunicator
import de.web.mobile.android.mail.R
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * Hands the feature modules their communicators with the mail service, signed in with the
 * account's access token.
 */
class MailCommunicatorProvider(
    private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val preferences: Preferences,
) {

    /**
     * The mail sync communicator gets the mail base URL, the signed-in client and a lambda that
     * yields the current token. When the lambda runs is up to MailSyncNetworkCommunicator, and it
     * yields null when the account or its cached token is missing.
     */
    fun getMailSyncNetworkCommunicator(accountId: AccountId): MailSyncNetworkCommunicator =
        MailSyncNetworkCommunicator(context.getString(R.string.mail_rest_base_url).toHttpUrl(), signedInClient(accountId)) {
            accessToken(accountId)
        }

    /**
     * The mail service's draft calls, with the account's access token.
     */
    fun getDraftSyncServiceNetworkCommunicator(accountId: AccountId): DraftSyncServiceNetworkCommunicator =
        signedIn(accountId, R.string.mail_rest_base_url).create(DraftSyncServiceNetworkCommunicator::class.java)

    /**
     * Outbox and suggestion share signedIn with the draft calls; only the base URL resource
     * differs.
     */
    fun getOutboxSyncNetworkCommunicator(accountId: AccountId): OutboxSyncNetworkCommunicator =
        signedIn(accountId, R.string.mail_rest_base_url).create(OutboxSyncNetworkCommunicator::class.java)

    fun getSuggestionNetworkCommunicator(accountId: AccountId): SuggestionCommunicator =
        signedIn(accountId, R.string.suggestion_base_url).create(SuggestionCommunicator::class.java)

    /**
     * The track-and-trace service, with the account's access token.
     */
    @Throws(LoginException::class)
    fun getTrackAndTraceCommunicator(accountId: AccountId): TrackAndTraceCommunicator {
        // Unlike the other getters, the token here is read once and handed to the communicator, so
        // a token replaced later is not seen by this instance.
        val restInterface = retrofit(R.string.track_and_trace_base_url, signedInClient(accountId)).create(TrackAndTraceRestInterface::class.java)
        // A missing account or cached token throws LoginException before any request is made.
        return TrackAndTraceCommunicator(restInterface, accessToken(accountId) ?: throw LoginException())
    }

    /**
     * Adds a second interceptor after the logout one that sets the Authorization header on every
     * request. The header uses the token read at that moment, so a refreshed token is picked up
     * without rebuilding the client.
     */
    private fun signedIn(accountId: AccountId, baseUrl: Int): Retrofit =
        retrofit(baseUrl, signedInClient(accountId).newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer ${accessToken(accountId)}").build())
        }.build())

    /**
     * The client of the account's calls: the authentication module hears when the server ends the
     * account's session.
     */
    private fun signedInClient(accountId: AccountId): OkHttpClient =
        okHttpClient.newBuilder().addInterceptor(AuthenticationModule.logoutInterceptor(accountId)).build()

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so each base URL resource
     * must end in one. A new Jackson ObjectMapper is made on every call.
     */
    private fun retrofit(baseUrl: Int, client: OkHttpClient = okHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(context.getString(baseUrl))
        .client(client)
        .addConverterFactory(JacksonConverterFactory.create(jacksonObjectMapper()))
        .build()

    /**
     * The SMADI2 ad server, asked with the account's access token.
     */
    fun getSmadi2NetworkCommunicator(accountId: AccountId): Smadi2NetworkCommunicator {
        // The token is not added by an interceptor here; it goes in as an explicit header argument
        // of the REST interface.
        val restInterface = retrofit(R.string.smadi2_base_url, signedInClient(accountId)).create(Smadi2RestInterface::class.java)
        return object : Smadi2NetworkCommunicator {
            // Each call reads the token again and sends a copy of the request with
            // onlyDebugAdition overridden, leaving the caller's object unchanged. The call
            // executes synchronously on the calling thread.
            override fun getInboxAds(getInboxAdsRequest: GetInboxAdsRequest, onlyDebugAdition: Boolean) =
                restInterface.getInboxAds(
                    getInboxAdsRequest.copy(onlyDebugAdition = onlyDebugAdition),
                    "Bearer ${accessToken(accountId)}",
                ).execute()
        }
    }

    /**
     * Looks the account up by UUID and returns AccountManager's cached token of ACCESS_TOKEN_TYPE
     * without prompting or refreshing. It returns null when the account is unknown or no token is
     * cached.
     */
    fun accessToken(accountId: AccountId): String? = preferences.getAccount(accountId.uuid)?.let {
        AccountManager.get(context).peekAuthToken(it.getAndroidAccount(context), LoginWithCodeGrantUseCase.ACCESS_TOKEN_TYPE)
    }
}
