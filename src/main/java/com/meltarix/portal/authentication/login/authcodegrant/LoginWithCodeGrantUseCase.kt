package com.meltarix.portal.authentication.login.authcodegrant

import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.authentication.AuthenticationModuleAdapter
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Signs an account in with the OAuth 2 authorization-code grant: builds the authorization URI, and
 * exchanges the code the redirect carries for tokens, then stores the account (in [Preferences],
 * and as the app's Android account holding the tokens).
 */
class LoginWithCodeGrantUseCase(
    private val context: Context,
    private val adapter: AuthenticationModuleAdapter,
    private val okHttpClient: OkHttpClient,
    private val preferences: Preferences,
) {

    /**
     * The sign-in page: it asks for the user (unless [loginHint] names it) and redirects to
     * [redirectUri] with a code for [state], or with an OAuth error.
     */
    fun authorizationUri(redirectUri: String, state: String, loginHint: String?, brand: String): String =
        adapter.authorizationEndpoint.toHttpUrl().newBuilder()
            .addQueryParameter("response_type", "code")
            .addQueryParameter("client_id", adapter.clientId)
            .addQueryParameter("redirect_uri", redirectUri)
            .addQueryParameter("state", state)
            .addQueryParameter("brand", brand)
            .apply { if (loginHint != null) addQueryParameter("login_hint", loginHint) }
            .build()
            .toString()

    /**
     * Exchanges [code] and stores the new account.
     *
     * @throws AuthorizationCodeGrantException when the service refuses the code
     * @throws IOException when the service can't be reached
     */
    suspend fun login(code: String, redirectUri: String): AccountId {
        // The exchange comes first: if it throws, no account is saved and no Android account is
        // added.
        val tokens = exchange(code, redirectUri)
        // The login name fills both of the first two fields; the country comes from the device's
        // default locale.
        val account = Account(
            tokens.loginName,
            tokens.loginName,
            BrandHelper.detectBrand(context.packageName),
            Locale.getDefault().country,
        )
        account.save(preferences)
        val androidAccount = account.getAndroidAccount(context)
        // addAccountExplicitly returns false when the account already exists; tokens are stored
        // either way, so signing in again replaces them.
        AccountManager.get(context).addAccountExplicitly(androidAccount, null, Bundle())
        storeTokens(androidAccount, tokens)
        return account.toAccountId()
    }

    /**
     * On the IO dispatcher because execute() blocks.
     */
    internal suspend fun exchange(code: String, redirectUri: String): Tokens = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(adapter.tokenEndpoint)
            .post(
                FormBody.Builder()
                    .add("grant_type", "authorization_code")
                    .add("code", code)
                    .add("redirect_uri", redirectUri)
                    .add("client_id", adapter.clientId)
                    .build(),
            )
            .build()
        okHttpClient.newCall(request).execute().use { response ->
            val body = JSONObject(response.body?.string().orEmpty().ifEmpty { "{}" })
            if (!response.isSuccessful) {
                // E.g. a 400 with {"error":"invalid_grant"} throws with error "invalid_grant".
                throw AuthorizationCodeGrantException(body.optString("error", "server_error"))
            }
            // access_token and login_name are required (getString throws JSONException); a missing
            // refresh_token becomes "".
            Tokens(
                accessToken = body.getString("access_token"),
                refreshToken = body.optString("refresh_token"),
                loginName = body.getString("login_name"),
            )
        }
    }

    internal fun storeTokens(androidAccount: android.accounts.Account, tokens: Tokens) {
        val accountManager = AccountManager.get(context)
        // Stored under ACCESS_TOKEN_TYPE, the type it must be read back with.
        accountManager.setAuthToken(androidAccount, ACCESS_TOKEN_TYPE, tokens.accessToken)
        accountManager.setUserData(androidAccount, KEY_REFRESH_TOKEN, tokens.refreshToken)
    }

    internal data class Tokens(val accessToken: String, val refreshToken: String, val loginName: String)

    companion object {
        /**
         * Auth token type under which the app's Android account holds its access token.
         */
        const val ACCESS_TOKEN_TYPE = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
    }
}
