/*
 * Sets up the authentication module in init: it stores the clients and listeners and builds the
 * component. Both code-grant use cases share one LoginWithCodeGrantUseCase. logoutInterceptor
 * reports a 401 once per pair of account and Authorization header, remembered in a set kept for
 * the whole process.
 */
package com.meltarix.portal.authentication

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.authentication.login.authcodegrant.LoginWithCodeGrantUseCase
import com.meltarix.portal.authentication.login.authcodegrant.ReloginWithCodeUseCase
import com.meltarix.portal.authentication.network.NetworkCommunicatorProvider
import dagger.Lazy
import java.net.HttpURLConnection.HTTP_UNAUTHORIZED
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Authentication module entry point. init must run before [getAuthenticationComponent].
 */
object AuthenticationModule {

    /**
     * These lateinit fields throw if read before init; e.g. a logoutInterceptor call before init
     * fails at logoutListener.
     */
    private lateinit var authenticationComponent: AuthenticationComponent
    private lateinit var nonRedirectOkHttpClient: OkHttpClient
    private lateinit var mobileContextListener: Lazy<NetworkCommunicatorProvider.MobileContextListener>
    private lateinit var logoutListener: NetworkCommunicatorProvider.LogoutListener

    @JvmStatic
    fun init(
        context: Context,
        adapter: AuthenticationModuleAdapter,
        okHttpClient: OkHttpClient,
        nonRedirectOkHttpClient: OkHttpClient,
        preferences: Preferences,
        mobileContextListener: Lazy<NetworkCommunicatorProvider.MobileContextListener>,
        logoutListener: NetworkCommunicatorProvider.LogoutListener,
    ) {
        this.nonRedirectOkHttpClient = nonRedirectOkHttpClient
        this.mobileContextListener = mobileContextListener
        this.logoutListener = logoutListener
        // One instance serves both sign-in and re-sign-in, so they share the same exchange and
        // token storage.
        val loginWithCodeGrantUseCase = LoginWithCodeGrantUseCase(context, adapter, okHttpClient, preferences)
        authenticationComponent = AuthenticationComponent(
            loginWithCodeGrantUseCase,
            ReloginWithCodeUseCase(context, loginWithCodeGrantUseCase, preferences),
        )
    }

    @JvmStatic
    fun getAuthenticationComponent(): AuthenticationComponent = authenticationComponent

    /**
     * Watches the signed-in calls of [accountId]: when the server refuses the account's access
     * token (401) because its session ended, the logout listener hears of the account and the
     * status, once per refused token however many calls it refuses.
     */
    @JvmStatic
    fun logoutInterceptor(accountId: AccountId) = Interceptor { chain ->
        chain.proceed(chain.request()).also { response ->
            val refusedToken = accountId.uuid to response.request.header("Authorization")
            // The status is checked first, so only refused calls touch the set. Interceptors run
            // on OkHttp threads, so add is synchronized, and it returns true only for a new pair.
            // E.g. three parallel 401s with token T give one report, and a later refusal of token
            // T2 gives another.
            if (response.code == HTTP_UNAUTHORIZED && synchronized(refusedTokens) { refusedTokens.add(refusedToken) }) {
                logoutListener.onLogoutReceived(accountId, response.code)
            }
        }
    }

    /**
     * A missing header is stored as null in the pair; nothing here removes entries.
     */
    private val refusedTokens = mutableSetOf<Pair<String, String?>>()
}
