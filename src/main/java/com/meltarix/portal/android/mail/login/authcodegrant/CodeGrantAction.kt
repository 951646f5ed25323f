package com.meltarix.portal.android.mail.login.authcodegrant

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Closed set of events for the code grant login flow, so a when over it can be exhaustive.
 */
@StabilityInferred(parameters = 0)
sealed class CodeGrantAction {

    /**
     * Carries the URL to open in a custom tab.
     */
    @StabilityInferred(parameters = 0)
    data class LaunchCustomTab(val url: String) : CodeGrantAction()

    @StabilityInferred(parameters = 0)
    data class ErrorWhileLoadingWebsite(val url: String) : CodeGrantAction()

    @StabilityInferred(parameters = 0)
    data class StartLogin(val loginName: String, val brand: String) : CodeGrantAction()

    @StabilityInferred(parameters = 0)
    data class WebViewRedirectRequest(val url: String) : CodeGrantAction()

    /**
     * Stateless actions are singleton objects, and they compare by identity.
     */
    @StabilityInferred(parameters = 0)
    object RetryLoginWithAuthorizationCodeUri : CodeGrantAction()

    @StabilityInferred(parameters = 0)
    object WebsiteRendered : CodeGrantAction()

    @StabilityInferred(parameters = 0)
    object Finish : CodeGrantAction()

    @StabilityInferred(parameters = 0)
    object RestartCodeGrantLogin : CodeGrantAction()

    @StabilityInferred(parameters = 0)
    object StartBrandDetection : CodeGrantAction()
}
