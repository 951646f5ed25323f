package com.meltarix.portal.commands.mail

import android.net.Uri
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.network.MailSyncNetworkCommunicator
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse

/**
 * One call to the mail service; a failed call is a [CommandException].
 */
fun interface MailCommand<T> {
    @Throws(CommandException::class)
    fun doCommand(): T
}

/**
 * The mail service calls of an IMAP folder's sync, by the folder's identifier at the service.
 */
class CommandFactory(private val mailSyncModuleAdapter: MailSyncModuleAdapter) {

    /** The newest [amount] headers. */
    fun getDownloadMessagesSyncCommand(accountUuid: String, folderUid: String, amount: Int) =
        headers(accountUuid) { getMessageHeaders(mailsLink(folderUid), amount) }

    /** The newest [amount] headers, not modified while the folder has [etag]. */
    fun getSimpleDownloadMessagesSyncCommand(accountUuid: String, folderUid: String, amount: Int, etag: String?) =
        headers(accountUuid) { getMessageHeaders(mailsLink(folderUid), amount, etag) }

    /** All headers at or after the sync point, not modified while the folder has [etag]. */
    fun getDownloadMessagesAfterWithRevisionSyncCommand(accountUuid: String, folderUid: String, syncPoint: Long?, etag: String?) =
        headers(accountUuid) { getMessageHeaders(mailsLink(folderUid), null, etag, after = syncPoint) }

    /** The [amount] headers before the sync point: the next page of older mails. */
    fun getDownloadMessagesBeforeSyncCommand(accountUuid: String, folderUid: String, amount: Int, syncPoint: Long?) =
        headers(accountUuid) { getMessageHeaders(mailsLink(folderUid), amount, before = syncPoint) }

    /** The ids of the mails at or after the sync point, newest first. */
    fun getGetMessagesAfterIdsSyncCommand(accountUuid: String, folderUid: String, syncPoint: Long?, amount: Int?) =
        MailCommand<Set<String>> {
            // LinkedHashSet keeps the service's order, newest first, and drops duplicate ids.
            call(accountUuid) { LinkedHashSet(getMessageIds(mailsLink(folderUid), syncPoint, amount)) }
        }

    /**
     * The request runs only when doCommand is called, not when the command is built, and again on
     * every call.
     */
    private fun headers(accountUuid: String, request: MailSyncNetworkCommunicator.() -> RestMessagesHeadersListResponse) =
        MailCommand { call(accountUuid, request) }

    /**
     * Only RequestException becomes a CommandException; anything else the communicator throws
     * passes through unchanged.
     */
    private fun <T> call(accountUuid: String, request: MailSyncNetworkCommunicator.() -> T): T = try {
        mailSyncModuleAdapter.getMailSyncServiceCommunicator(accountUuid).request()
    } catch (e: RequestException) {
        throw CommandException(e)
    }

    /**
     * The uid is percent-encoded, so a '/' stays inside one path segment: "a/b" gives
     * "folders/a%2Fb/mails".
     */
    private fun mailsLink(folderUid: String) = "folders/${Uri.encode(folderUid)}/mails"
}
