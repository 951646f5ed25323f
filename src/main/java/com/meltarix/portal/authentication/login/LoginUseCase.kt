package com.meltarix.portal.authentication.login

/**
 * Sign-in use case of the authentication module, handed to the app's graph.
 */
class LoginUseCase
