/*
 * Drives the authorization-code sign-in. It builds an authorization URI with a fresh random OAuth
 * state saved in SavedStateHandle, and checks each redirect against that state before exchanging
 * its code. A redirect with the matching state and a code is exchanged in viewModelScope. The
 * exchange either signs in again the account named by the saved extras, or creates a new account
 * and reports it to the login module adapter. UI state goes out through a StateFlow and one-off
 * effects through a buffered channel. The last redirect that failed on I/O is kept, so a retry can
 * re-send it.
 */
package com.meltarix.portal.android.mail.login.authcodegrant

import android.content.res.Resources
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.data.AccountUnavailableException
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.authentication.login.AppBrand
import com.meltarix.portal.authentication.login.authcodegrant.AuthorizationCodeGrantException
import com.meltarix.portal.authentication.login.authcodegrant.LoginWithCodeGrantUseCase
import com.meltarix.portal.authentication.login.authcodegrant.ReloginWithCodeUseCase
import de.web.mobile.android.mail.R
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The authorization-code grant sign-in: shows the sign-in page, takes the redirect that carries the
 * code (or an OAuth error), exchanges the code and stores the account. Signs a stored account in
 * again when started with its id ([EXTRA_ACCOUNT_UUID], [EXTRA_ACCOUNT_ID], [EXTRA_LOGIN_NAME]).
 */
class CodeGrantViewModel(
    private val loginModuleAdapter: LoginModuleAdapter,
    private val reloginWithCodeGrantUseCase: ReloginWithCodeUseCase,
    private val loginWithCodeGrantUseCase: LoginWithCodeGrantUseCase,
    private val appBrand: AppBrand,
    private val savedState: SavedStateHandle,
    resources: Resources,
) : ViewModel() {

    /**
     * Both isRedirect and the code exchange use this exact value, which is also the one the
     * authorization URI is built with.
     */
    private val redirectUri = resources.getString(R.string.oauth_redirect_uri)
    /**
     * Non-null only when the screen was started with an account uuid, and a missing numeric id
     * then defaults to 0. Whether this is set alone decides between relogin and a new login.
     */
    private val reloginAccountId: AccountId? = savedState.get<String>(EXTRA_ACCOUNT_UUID)
        ?.let { AccountId(it, savedState.get<Long>(EXTRA_ACCOUNT_ID) ?: 0L) }
    /**
     * Mutable because StartLogin replaces it before the next authorization URI is built.
     */
    private var loginHint: String? = savedState[EXTRA_LOGIN_NAME]
    /**
     * Set only after an I/O failure during the code exchange. Every new redirect and every restart
     * clears it.
     */
    private var failedRedirectUrl: String? = null

    /**
     * This initializer calls newAuthorizationUri, which reads redirectUri and loginHint, so it
     * must stay below them or they would still be null. It also stores a new OAuth state in
     * savedState.
     */
    private val _state = MutableStateFlow(CodeGrantState(url = newAuthorizationUri()))
    val state: StateFlow<CodeGrantState> = _state

    /**
     * Buffered so that effects sent before the activity starts collecting are kept. receiveAsFlow
     * hands each effect to a single collector, once.
     */
    private val _effects = Channel<CodeGrantEffect>(Channel.BUFFERED)
    val effects: Flow<CodeGrantEffect> = _effects.receiveAsFlow()

    /**
     * The redirect URI the sign-in service sends the code to: the web view hands URLs starting with
     * it to [onAction] as [CodeGrantAction.WebViewRedirectRequest].
     */
    fun isRedirect(url: String): Boolean = url.startsWith(redirectUri)

    /**
     * Every action is handled at once on the caller's thread, except the code exchange, which
     * handleRedirect launches.
     */
    fun onAction(action: CodeGrantAction) {
        when (action) {
            is CodeGrantAction.LaunchCustomTab -> emit(CodeGrantEffect.ChromeTab(action.url))
            is CodeGrantAction.ErrorWhileLoadingWebsite ->
                _state.update { it.copy(isLoading = false, error = CodeGrantEffect.Error.WebsiteLoadingError) }
            is CodeGrantAction.StartLogin -> {
                loginHint = action.loginName
                restart()
            }
            is CodeGrantAction.WebViewRedirectRequest -> handleRedirect(action.url)
            // Re-sends the redirect kept after an I/O failure. Without one, a new sign-in starts.
            CodeGrantAction.RetryLoginWithAuthorizationCodeUri -> failedRedirectUrl?.let(::handleRedirect) ?: restart()
            CodeGrantAction.WebsiteRendered -> _state.update { it.copy(isLoading = false) }
            CodeGrantAction.Finish -> emit(CodeGrantEffect.Abort)
            // Both actions start over with a new OAuth state, and StartBrandDetection does nothing
            // beyond that here.
            CodeGrantAction.RestartCodeGrantLogin, CodeGrantAction.StartBrandDetection -> restart()
        }
    }

    /**
     * Clearing failedRedirectUrl stops a later retry from re-sending an old redirect whose state
     * no longer matches the newly saved one.
     */
    private fun restart() {
        failedRedirectUrl = null
        _state.value = CodeGrantState(url = newAuthorizationUri())
    }

    private fun newAuthorizationUri(): String {
        val oauthState = UUID.randomUUID().toString()
        // The state is stored before the URI is returned, so a redirect arriving after the process
        // is recreated can still be checked against it.
        savedState[KEY_OAUTH_STATE] = oauthState
        return loginWithCodeGrantUseCase.authorizationUri(redirectUri, oauthState, loginHint, appBrand.brandName)
    }

    private fun handleRedirect(url: String) {
        failedRedirectUrl = null
        val uri = Uri.parse(url)
        // A state mismatch wins over any error the service reports. For example, state "x" against
        // a saved "y" gives state_error even when the redirect also carries a code.
        val error = when {
            uri.getQueryParameter("state") != savedState.get<String>(KEY_OAUTH_STATE) -> STATE_ERROR
            else -> uri.getQueryParameter("error")
        }
        val code = uri.getQueryParameter("code")
        // An error or a missing code ends the redirect here. When both are absent, the exception
        // gets an empty message.
        if (error != null || code == null) {
            emit(CodeGrantEffect.Error.fromAuthorizationCodeGrantException(AuthorizationCodeGrantException(error.orEmpty())))
            return
        }
        // The exchange runs asynchronously, and each outcome becomes an effect rather than a state
        // change.
        viewModelScope.launch {
            try {
                // Relogin finishes silently. A new login first tells the adapter, then finishes
                // with the account id so the login wizard can run.
                if (reloginAccountId != null) {
                    reloginWithCodeGrantUseCase.relogin(reloginAccountId, code, redirectUri)
                    emit(CodeGrantEffect.Finish.Silent)
                } else {
                    val accountId = loginWithCodeGrantUseCase.login(code, redirectUri)
                    loginModuleAdapter.onLoginSucceeded(accountId)
                    emit(CodeGrantEffect.Finish.WithLoginWizard(accountId))
                }
            } catch (e: AuthorizationCodeGrantException) {
                emit(CodeGrantEffect.Error.fromAuthorizationCodeGrantException(e))
            } catch (e: ReloginWithCodeUseCase.WrongAccountException) {
                emit(CodeGrantEffect.Error.WrongCredentials)
            } catch (e: AccountUnavailableException) {
                emit(CodeGrantEffect.Error.AccountNotFound)
            } catch (e: IOException) {
                // Only an I/O failure keeps the url for a retry. Every other failure leaves it
                // null, so a retry starts over.
                failedRedirectUrl = url
                emit(CodeGrantEffect.Error.Unknown)
            }
        }
    }

    /**
     * trySend never suspends. It drops the effect only when the buffer is full or the channel is
     * closed.
     */
    private fun emit(effect: CodeGrantEffect) {
        _effects.trySend(effect)
    }

    companion object {
        const val EXTRA_ACCOUNT_UUID = "accountUuid"
        const val EXTRA_ACCOUNT_ID = "accountId"
        const val EXTRA_LOGIN_NAME = "loginName"
        private const val KEY_OAUTH_STATE = "oauthState"
        private const val STATE_ERROR = "state_error"
    }
}
