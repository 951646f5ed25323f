/*
 * Defines a closed set of actions, some carrying a URL or a login name and brand and the rest
 * carrying no data, so a `when` over them can cover every case.
 */
package com.meltarix.portal.android.mail.login.authcodegrant

sealed class CodeGrantAction {

    data class LaunchCustomTab(val url: String) : CodeGrantAction()

    data class ErrorWhileLoadingWebsite(val url: String) : CodeGrantAction()

    /**
     * Data class equality compares both strings, so two actions with the same login name and brand
     * are equal.
     */
    data class StartLogin(val loginName: String, val brand: String) : CodeGrantAction()

    data class WebViewRedirectRequest(val url: String) : CodeGrantAction()

    object RetryLoginWithAuthorizationCodeUri : CodeGrantAction()

    object WebsiteRendered : CodeGrantAction()

    object Finish : CodeGrantAction()

    object RestartCodeGrantLogin : CodeGrantAction()

    object StartBrandDetection : CodeGrantAction()
}
