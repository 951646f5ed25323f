package com.meltarix.portal.authentication.login.authcodegrant

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.data.AccountUnavailableException

/**
 * Signs a stored account in again with the authorization-code grant and keeps its new tokens.
 */
class ReloginWithCodeUseCase(
    private val context: Context,
    private val loginWithCodeGrantUseCase: LoginWithCodeGrantUseCase,
    private val preferences: Preferences,
) {

    /**
     * @throws AccountUnavailableException when the account is not stored
     * @throws WrongAccountException when the code was issued for another user
     * @throws AuthorizationCodeGrantException when the service refuses the code
     */
    suspend fun relogin(accountId: AccountId, code: String, redirectUri: String) {
        // Looked up before the code is exchanged, so an account that is not stored fails without
        // using the code.
        val account = preferences.getAccount(accountId.uuid) ?: throw AccountUnavailableException()
        val tokens = loginWithCodeGrantUseCase.exchange(code, redirectUri)
        // Login names are compared ignoring case. On a mismatch nothing is stored, so the account
        // keeps the tokens it had.
        if (!tokens.loginName.equals(account.loginName, ignoreCase = true)) {
            throw WrongAccountException()
        }
        loginWithCodeGrantUseCase.storeTokens(account.getAndroidAccount(context), tokens)
    }

    /**
     * The user signed in as somebody else than the account to sign in again.
     */
    class WrongAccountException : Exception()
}
