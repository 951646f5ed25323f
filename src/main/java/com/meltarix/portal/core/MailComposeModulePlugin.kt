package com.meltarix.portal.core

import com.meltarix.portal.android.mail.outboxsync.operation.network.SuggestionCommunicator

/**
 * What the compose module asks of the app: the address book's suggestion service, through the
 * outbox adapter that already hands it out.
 */
class MailComposeModulePlugin(private val mailOutboxSyncModuleAdapter: MailOutboxSyncModuleAdapter) {

    /**
     * The account id is passed straight through; the outbox adapter decides which communicator it
     * gets.
     */
    fun getSuggestionCommunicator(accountId: Long): SuggestionCommunicator =
        mailOutboxSyncModuleAdapter.getSuggestionCommunicator(accountId)
}
