/*
 * Models the outcomes a code-grant login flow can emit: open a URL in a browser tab, finish
 * silently or with a login wizard for an account, abort, or show an error. Each Error carries a
 * string resource id for its message, and some also implement the Retryable marker. A companion
 * function turns the error code string of an AuthorizationCodeGrantException into the matching
 * Error object.
 */
package com.meltarix.portal.android.mail.login.authcodegrant

import androidx.annotation.StringRes
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.authentication.R
import com.meltarix.portal.authentication.login.authcodegrant.AuthorizationCodeGrantException

sealed class CodeGrantEffect {
    data class ChromeTab(val url: String) : CodeGrantEffect()

    sealed class Finish : CodeGrantEffect() {
        object Silent : Finish()
        data class WithLoginWizard(val accountId: AccountId) : Finish()
    }

    object Abort : CodeGrantEffect()

    /**
     * Marker with no members; among the Error objects only TemporaryUnavailable, ServerError,
     * StateDoesNotMatch, Unknown and WebsiteLoadingError implement it, so callers can separate
     * them with an is check.
     */
    interface Retryable

    /**
     * messageId defaults to the generic message, but every object below passes an id explicitly.
     */
    sealed class Error(@StringRes val messageId: Int = R.string.login_error_auth_grant_error_generic_message) :
        CodeGrantEffect() {

        object UnauthorizedClient : Error(R.string.login_error_auth_grant_error_unauthorized_client)
        object AccessDenied : Error(R.string.login_error_auth_grant_error_access_denied)
        object UnsupportedResponseType : Error(R.string.login_error_auth_grant_error_unsupported_response_type)
        object InvalidScope : Error(R.string.login_error_auth_grant_error_invalid_scope)
        object InvalidRequest : Error(R.string.login_error_auth_grant_error_invalid_request)
        object TemporaryUnavailable :
            Error(R.string.login_error_auth_grant_error_temporarily_unavailable),
            Retryable
        object ServerError : Error(R.string.login_error_auth_grant_error_server_error), Retryable
        object StateDoesNotMatch : Error(R.string.login_error_auth_grant_error_state_error), Retryable
        object Unknown : Error(R.string.login_error_auth_grant_error_generic_message), Retryable
        /**
         * Shares the generic message with Unknown but, unlike Unknown, is not Retryable.
         */
        object AccountNotFound : Error(R.string.login_error_auth_grant_error_generic_message)
        /**
         * WrongCredentials and AccountLocked take their strings from the login module's R, not the
         * authentication R imported above.
         */
        object WrongCredentials :
            Error(com.meltarix.portal.android.mail.login.R.string.relogin_error_wrong_credentials)
        object AccountLocked :
            Error(com.meltarix.portal.android.mail.login.R.string.account_setup_account_locked_error_message)
        object WebsiteLoadingError :
            Error(R.string.login_error_auth_grant_error_website_loading_failed),
            Retryable

        companion object {
            /**
             * Matches e.error by exact, case-sensitive string; for example "server_error" gives
             * ServerError, while any unlisted code falls to Unknown, which is Retryable. This
             * mapping never yields AccountNotFound, WrongCredentials, AccountLocked or
             * WebsiteLoadingError.
             */
            fun fromAuthorizationCodeGrantException(e: AuthorizationCodeGrantException): Error {
                return when (e.error) {
                    "unauthorized_client" -> Error.UnauthorizedClient
                    "access_denied" -> Error.AccessDenied
                    "unsupported_response_type" -> Error.UnsupportedResponseType
                    "invalid_scope" -> Error.InvalidScope
                    "invalid_request" -> Error.InvalidRequest
                    "server_error" -> Error.ServerError
                    "temporarily_unavailable" -> Error.TemporaryUnavailable
                    "state_error" -> Error.StateDoesNotMatch
                    else -> Error.Unknown
                }
            }
        }
    }
}
