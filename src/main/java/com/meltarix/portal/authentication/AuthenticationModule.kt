package com.meltarix.portal.authentication

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.authentication.login.authcodegrant.LoginWithCodeGrantUseCase
import com.meltarix.portal.authentication.login.authcodegrant.ReloginWithCodeUseCase
import com.meltarix.portal.authentication.network.NetworkCommunicatorProvider
import dagger.Lazy
import okhttp3.OkHttpClient

/**
 * Authentication module entry point. init must run before [getAuthenticationComponent].
 */
object AuthenticationModule {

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
        val loginWithCodeGrantUseCase = LoginWithCodeGrantUseCase(context, adapter, okHttpClient, preferences)
        authenticationComponent = AuthenticationComponent(
            loginWithCodeGrantUseCase,
            ReloginWithCodeUseCase(context, loginWithCodeGrantUseCase, preferences),
        )
    }

    @JvmStatic
    fun getAuthenticationComponent(): AuthenticationComponent = authenticationComponent
}
