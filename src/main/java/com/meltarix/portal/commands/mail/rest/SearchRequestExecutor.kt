package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.network.requests.CompositeMailQueryRepresentation

/**
 * Searches an account's mails at the mail service.
 */
class SearchRequestExecutor {

    /**
     * The headers that match [query], by the identifier of the folder they are in.
     */
    @Throws(CommandException::class)
    fun searchForMessages(accountUuid: String, query: CompositeMailQueryRepresentation): Map<String, List<RestMessageHeaderResponse>> =
        try {
            // The communicator is looked up for the given account on every call. Only its
            // RequestException is wrapped as a CommandException.
            MailSyncModule.mailSyncComponent.mailSyncModuleAdapter.getMailSyncServiceCommunicator(accountUuid).searchForMessages(query)
        } catch (e: RequestException) {
            throw CommandException(e)
        }
}
