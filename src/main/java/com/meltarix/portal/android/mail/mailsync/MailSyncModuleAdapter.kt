/*
 * Lists the operations the mail sync module needs from its host for one account, keyed by
 * accountUuid: account id lookup, folder ETag storage, folder persistence, spam settings, inbox
 * ads, message search, trusted-mail icons, text body downloads and its network communicator. Only
 * the signatures and declared exceptions are set here, and the implementing class supplies the
 * behaviour.
 */
package com.meltarix.portal.android.mail.mailsync

import com.meltarix.portal.ads.exception.FolderNotAllowedToShowAdsException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.mailsync.data.Folders
import com.meltarix.portal.android.mail.mailsync.exception.QueueException
import com.meltarix.portal.android.mail.mailsync.network.MailSyncNetworkCommunicator
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.model.Folder

interface MailSyncModuleAdapter {

    fun getAccountId(accountUuid: String): Long
    /**
     * Returns null when no ETag is available, and saveFoldersEtag also accepts null, so both sides
     * must handle its absence.
     */
    fun getFoldersEtag(accountUuid: String): String?

    @Throws(CommandException::class)
    fun refreshSpamSetting(accountUuid: String)

    fun retrieveInboxAdsOnSync(accountUuid: String)

    /**
     * Declares FolderNotAllowedToShowAdsException for a folder type on which ads may not be shown.
     */
    @Throws(FolderNotAllowedToShowAdsException::class)
    fun retrieveInboxAdsForFolderType(accountUuid: String, folderType: Int)

    fun saveFoldersEtag(accountUuid: String, eTag: String?)
    fun persistNonVirtualFolders(accountUuid: String, nonVirtualFolders: List<Folders>)
    fun isSyncErrorTrackingActive(): Boolean

    /**
     * Gets the failed folder's remoteQuery together with a prepared error message, so the handler
     * can report which query failed.
     */
    fun handleFolderSyncException(
        accountUuid: String,
        exception: Exception,
        remoteQuery: String,
        commandExceptionErrorMessage: String
    )

    /**
     * Result maps a key to the headers found for it.
     */
    @Throws(CommandException::class)
    fun searchForMessages(
        accountUuid: String,
        mailUuids: List<String>
    ): Map<String, List<RestMessageHeaderResponse>>

    fun updateInboxAds(accountUuid: String, folder: Folder.ImapFolder)

    @Throws(FolderNotAllowedToShowAdsException::class)
    fun retrieveInboxAdsForAllFolders(accountUuid: String)

    /**
     * A null result means there are no icons for this message.
     */
    fun getTrustedMailIcons(accountUuid: String, message: RestMessageHeaderResponse): Pair<String, String>?

    @Throws(QueueException::class)
    fun downloadTextBodies(accountUuid: String, accountId: Long, folder: Folder)

    fun getMailSyncServiceCommunicator(accountUuid: String): MailSyncNetworkCommunicator

    /**
     * The map goes from strings to strings, and the meaning of its keys and values is set by the
     * implementation.
     */
    fun saveSpecialFolders(accountUuid: String, specialFolderMap: Map<String, String>)

}
