package com.meltarix.portal.network.modulecommunicators

/**
 * The mail service's mail submission, signed in with the account's access token.
 */
interface OutboxSyncNetworkCommunicator
