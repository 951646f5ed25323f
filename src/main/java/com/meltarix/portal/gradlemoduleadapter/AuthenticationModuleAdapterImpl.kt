/*
 * Supplies the authentication module with the OAuth endpoints and client id kept in the app's
 * string resources.
 */
package com.meltarix.portal.gradlemoduleadapter

import android.content.Context
import com.meltarix.portal.authentication.AuthenticationModuleAdapter
import de.web.mobile.android.mail.R

/**
 * The app's side of the authentication module: the sign-in service's settings.
 */
class AuthenticationModuleAdapterImpl(context: Context) : AuthenticationModuleAdapter {
    /**
     * Each value is read once, when the adapter is built from the given Context, and never re-read
     * afterwards.
     */
    override val authorizationEndpoint: String = context.getString(R.string.oauth_authorization_endpoint)
    override val tokenEndpoint: String = context.getString(R.string.oauth_token_endpoint)
    override val clientId: String = context.getString(R.string.oauth_client_id)
}
