package com.meltarix.portal.authentication.login

/**
 * Contact sync use case of the authentication module, handed to the app's graph.
 */
class SyncContactsUseCase
