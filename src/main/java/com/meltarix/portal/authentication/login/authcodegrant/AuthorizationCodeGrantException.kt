package com.meltarix.portal.authentication.login.authcodegrant

/**
 * The sign-in service refused the authorization-code grant; [error] is its OAuth error code.
 */
class AuthorizationCodeGrantException(val error: String) : Exception("Authorization code grant failed: $error")
