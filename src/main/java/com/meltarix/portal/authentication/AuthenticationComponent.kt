/*
 * Holds the authentication use cases.
 */
package com.meltarix.portal.authentication

import com.meltarix.portal.authentication.login.LoginUseCase
import com.meltarix.portal.authentication.login.SyncContactsUseCase
import com.meltarix.portal.authentication.login.authcodegrant.LoginWithCodeGrantUseCase
import com.meltarix.portal.authentication.login.authcodegrant.ReloginWithCodeUseCase

/**
 * The use cases the authentication module hands out.
 */
class AuthenticationComponent internal constructor(
    private val loginWithCodeGrantUseCase: LoginWithCodeGrantUseCase,
    private val reloginWithCodeUseCase: ReloginWithCodeUseCase,
) {
    /**
     * Each is created once per component, so every provide call returns the same instance.
     */
    private val loginUseCase = LoginUseCase()
    private val syncContactsUseCase = SyncContactsUseCase()

    fun provideLoginWithCodeGrantUseCase(): LoginWithCodeGrantUseCase = loginWithCodeGrantUseCase

    fun provideReloginWithCodeUseCase(): ReloginWithCodeUseCase = reloginWithCodeUseCase

    fun provideLoginUseCase(): LoginUseCase = loginUseCase

    fun provideSyncContactsUseCase(): SyncContactsUseCase = syncContactsUseCase
}
