package com.meltarix.portal.authentication

/**
 * What the authentication module asks of the app: the sign-in service's endpoints and the app's
 * client id there.
 */
interface AuthenticationModuleAdapter {
    /**
     * Must be an HTTP or HTTPS URL; toHttpUrl throws IllegalArgumentException otherwise.
     */
    val authorizationEndpoint: String
    val tokenEndpoint: String
    val clientId: String
}
