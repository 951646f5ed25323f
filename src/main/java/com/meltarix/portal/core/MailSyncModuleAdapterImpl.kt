/*
 * Implements the mail-sync module's adapter interface by forwarding each request to an injected
 * collaborator: the folder DAO, UI controller, commands provider, ad loaders, text-body
 * downloader, search executor or exception handler. Most methods first resolve the account UUID
 * through the private getAccount lookup, so an unknown UUID surfaces as
 * AccountUnavailableException. Folder etags and special folder names are written onto the Account
 * and persisted with save. The adapter keeps no state of its own beyond the injected dependencies.
 */
package com.meltarix.portal.core

import android.content.Context

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.ads.AdController
import com.meltarix.portal.ads.exception.FolderNotAllowedToShowAdsException
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter
import com.meltarix.portal.ads.inboxad.InboxAdsRetriever
import com.meltarix.portal.ads.inboxad.UimInboxAdLoader
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.account.data.AccountUnavailableException
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.data.Folders
import com.meltarix.portal.android.mail.mailsync.exception.QueueException
import com.meltarix.portal.android.mail.mailsync.network.MailSyncNetworkCommunicator
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.android.mail.mailsync.sync.SmartFolderSync
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor
import com.meltarix.portal.commands.mail.rest.TextBodyDownloader
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.core.restmail.sync.MailSyncExceptionHandler
import com.meltarix.portal.core.restmail.sync.SearchByMailIdTermBuilder
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.helper.TrustedIconUtils
import com.meltarix.portal.model.Folder
import com.meltarix.portal.network.MailCommunicatorProvider

import de.web.mobile.android.mail.R

import java.util.Locale

import timber.log.Timber

/**
 * Thirteen collaborators are injected through the constructor, and the suppression covers the
 * length of that parameter list.
 */
@Suppress("LongParameterList")
class MailSyncModuleAdapterImpl(
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val preferences: Preferences,
    private val mailDatabase: MailDatabase,
    private val restUiController: RestUiController,
    private val commandsProvider: CommandsProvider,
    private val context: Context,
    private val inboxAdDbInserter: InboxAdDbInserter,
    private val featureManager: FeatureManager,
    private val mailSyncExceptionHandler: MailSyncExceptionHandler,
    private val textBodyDownloader: TextBodyDownloader,
    private val searchRequestExecutor: SearchRequestExecutor,
    private val uimInboxAdLoader: UimInboxAdLoader,
    private val inboxAdsRetriever: InboxAdsRetriever,
) : MailSyncModuleAdapter {

    /**
     * Converts the resolved account with toAccountId and asks the provider for a communicator
     * bound to that id; an unknown UUID throws before the provider is reached.
     */
    override fun getMailSyncServiceCommunicator(accountUuid: String): MailSyncNetworkCommunicator =
        mailCommunicatorProvider.getMailSyncNetworkCommunicator(getAccount(accountUuid).toAccountId())

    override fun getAccountId(accountUuid: String): Long = getAccount(accountUuid).id

    /**
     * Returns null instead of the stored etag when the account has no folders in the database or
     * when the device language differs from the language recorded by saveFoldersEtag.
     */
    override fun getFoldersEtag(accountUuid: String): String? {
        val account = getAccount(accountUuid)
        val folderCount = mailDatabase.folderDao().getFolderCount(accountUuid)
        val isLanguageChanged = Locale.getDefault().language != account.foldersLanguage

        // Example: with foldersLanguage "de" and a device language of "en", the result is null
        // even though folders exist; with matching languages and at least one folder, the stored
        // etag is returned.
        return if (folderCount == 0 || isLanguageChanged) {
            null
        } else {
            account.foldersEtag
        }
    }

    /**
     * Records the device language together with the etag so that getFoldersEtag can detect a later
     * language change; a null eTag clears the stored value.
     */
    override fun saveFoldersEtag(accountUuid: String, eTag: String?) {
        val account: Account = getAccount(accountUuid)
        account.foldersEtag = eTag
        account.foldersLanguage = Locale.getDefault().language
        account.save(preferences, false)
    }

    override fun persistNonVirtualFolders(accountUuid: String, nonVirtualFolders: List<Folders>) {
        restUiController.updateFoldersStructure(getAccount(accountUuid), nonVirtualFolders)
    }

    /**
     * Copies the server's special-folder names onto the account, using app string resources for
     * any key missing from the map, and saves once after all seven fields are set. For example, a
     * map holding only INBOX keeps the server's inbox name and gives every other folder its
     * resource default.
     */
    override fun saveSpecialFolders(accountUuid: String, specialFolderMap: Map<String, String>) {
        getAccount(accountUuid).run {
            inboxFolderName = specialFolderMap["INBOX"]
                ?: context.getString(R.string.special_mailbox_name_inbox)

            draftsFolderName = specialFolderMap["DRAFTS"]
                ?: context.getString(R.string.special_mailbox_name_drafts)

            // The lookup key is spelled ARCHIV, so only an entry under exactly that key replaces
            // the resource default.
            archiveFolderName = specialFolderMap["ARCHIV"]
                ?: context.getString(R.string.special_mailbox_name_archive_fmt)
            outboxFolderName = specialFolderMap["OUTBOX"]
                ?: context.getString(R.string.special_mailbox_name_outbox)

            sentFolderName = specialFolderMap["SENT"]
                ?: context.getString(R.string.special_mailbox_name_sent)
            // A missing SPAM entry falls back to the literal marker -NONE- instead of a string
            // resource, unlike the other six folders.
            spamFolderName = specialFolderMap["SPAM"]
                ?: "-NONE-"

            trashFolderName = specialFolderMap["TRASH"]
                ?: context.getString(R.string.special_mailbox_name_trash)

            save(preferences, true)
        }
    }

    @Throws(CommandException::class)
    override fun refreshSpamSetting(accountUuid: String) {
        // Any CommandException thrown by the spam-setting command propagates to the caller
        // unchanged.
        commandsProvider.getSpamSettingCommand(getAccount(accountUuid), false).doCommand()
    }

    /**
     * Shared lookup that turns a UUID unknown to Preferences into AccountUnavailableException, so
     * callers never receive a null account.
     */
    private fun getAccount(accountUuid: String): Account =
        preferences.getAccount(accountUuid) ?: throw AccountUnavailableException()

    /**
     * Returns siegelLogoUrl first and brandLogoUrl second, or null when initTrustedMailIcons
     * yields nothing for the message.
     */
    override fun getTrustedMailIcons(
        accountUuid: String,
        message: RestMessageHeaderResponse
    ): Pair<String, String>? {
        return TrustedIconUtils
            .getInstance(getAccount(accountUuid))
            .initTrustedMailIcons(message)?.let {
            Pair(it.siegelLogoUrl, it.brandLogoUrl)
        }
    }

    /**
     * Refreshes inbox ads only when the app is not ad-free, the folder's type is found in the
     * database and FolderHelper allows inbox ads for that type; in every other case it returns
     * without doing anything.
     */
    override fun updateInboxAds(accountUuid: String, folder: Folder.ImapFolder) {
        if (AdController.isAdfree()) {
            return
        }
        Timber.d("updateInboxAds started")

        // The account is looked up only after these checks pass, so an unknown UUID does not throw
        // when the refresh is skipped.
        mailDatabase.folderDao().getFolderType(accountUuid, folder.folderId)?.let { folderType ->
            if (FolderHelper.isInboxAdAllowed(folderType)) {
                inboxAdDbInserter.refreshInboxAds(getAccount(accountUuid))
            }
        }
    }

    override fun isSyncErrorTrackingActive(): Boolean =
        featureManager.isFeatureEnabled(FeatureEnum.MAIL_SYNC_ERROR_TRACKING)

    override fun handleFolderSyncException(
        accountUuid: String,
        exception: Exception,
        remoteQuery: String,
        commandExceptionErrorMessage: String
    ) {
        mailSyncExceptionHandler.handleFolderSyncException(
            accountUuid,
            exception,
            remoteQuery,
            commandExceptionErrorMessage
        )
    }

    @Throws(QueueException::class)
    override fun downloadTextBodies(accountUuid: String, accountId: Long, folder: Folder) {
        textBodyDownloader.download(accountUuid, accountId, folder)
    }

    /**
     * Combines all mail UUIDs into one composite query, passing SmartFolderSync.SEARCH_LIMIT to
     * the term builder, and returns the executor's map as it is.
     */
    @Throws(CommandException::class)
    override fun searchForMessages(
        accountUuid: String,
        mailUuids: List<String>
    ): Map<String, List<RestMessageHeaderResponse>> =
        searchRequestExecutor.searchForMessages(
            accountUuid,
            SearchByMailIdTermBuilder.generateCompositeMailQueryRepresentation(mailUuids, SmartFolderSync.SEARCH_LIMIT)
        )

    /**
     * Both loader-backed ad methods let FolderNotAllowedToShowAdsException from the loader
     * propagate to the caller.
     */
    @Throws(FolderNotAllowedToShowAdsException::class)
    override fun retrieveInboxAdsForAllFolders(accountUuid: String) {
        uimInboxAdLoader.retrieveInboxAdsForAllFolders(getAccount(accountUuid))
    }

    @Throws(FolderNotAllowedToShowAdsException::class)
    override fun retrieveInboxAdsForFolderType(accountUuid: String, folderType: Int) {
        uimInboxAdLoader.retrieveInboxAdsForFolderType(getAccount(accountUuid), folderType)
    }

    /**
     * Uses the separate InboxAdsRetriever and declares no checked exception.
     */
    override fun retrieveInboxAdsOnSync(accountUuid: String) {
        inboxAdsRetriever.retrieveInboxAdsOnSync(getAccount(accountUuid))
    }
}
