package com.meltarix.portal.android.mail.outboxsync.operation.network

/**
 * The address book's suggestion service, signed in with the account's access token.
 */
interface SuggestionCommunicator
