/*
 * Bridges the outbox-sync module to account preferences, network communicators, the draft
 * repository, folder storage, app monitoring and crash reporting. Account-bound communicator
 * lookups resolve the id through Preferences and throw AccountUnavailableException when no account
 * exists. saveAsDraft converts an outbox mail and its attachments to draft representations and
 * persists them through the lazily resolved DraftRepo. SmartDrive attachment lookups map their
 * failures onto the outbox module's non-permanent and permanent failure exceptions. Folder lookups
 * and the outbox refresh flag go through FolderRepository.
 */
package com.meltarix.portal.core

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteException

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.account.data.AccountUnavailableException
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncException
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModuleAdapter
import com.meltarix.portal.android.mail.outboxsync.operation.exception.MailSentException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.NonPermanentFailureException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.NonPermanentServerSideEventException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.PermanentFailureException
import com.meltarix.portal.android.mail.outboxsync.operation.network.ResponseStatus
import com.meltarix.portal.android.mail.outboxsync.operation.network.SuggestionCommunicator
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.appmon.AppMonEvents
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.cloud.SlimErrorType
import com.meltarix.portal.cloud.SmartDriveContentProviderHelper
import com.meltarix.portal.core.restmail.SmartDriveAttachmentException
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.helper.IntentBuilder
import com.meltarix.portal.model.Folder
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.modulecommunicators.OutboxSyncNetworkCommunicator
import com.meltarix.portal.trackingcrashes.CrashManager

import dagger.Lazy

class MailOutboxSyncModuleAdapter(
    private val context: Context,
    private val preferences: Preferences,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val draftRepo: Lazy<DraftRepo>,
    private val outboxToDraftRepresentationConverter: OutboxToDraftRepresentationConverter,
    private val folderRepository: FolderRepository,
    private val appMonProxy: MailAppMonProxy,
    private val crashManager: CrashManager
) : OutboxSyncModuleAdapter {

    /**
     * Throws AccountUnavailableException, with no message, if no account exists for accountId.
     */
    @Throws(RequestException::class)
    override fun getOutboxSyncServiceCommunicator(
        accountId: Long
    ): OutboxSyncNetworkCommunicator =
        mailCommunicatorProvider.getOutboxSyncNetworkCommunicator(
            preferences.getAccount(accountId)?.toAccountId()
                ?: throw AccountUnavailableException()
        )

    override fun saveAsDraft(
        outboxMailRepresentation: OutboxMailRepresentation,
        outboxAttachmentRepresentation: List<OutboxAttachmentRepresentation>
    ) {
        try {
            // The mail and each attachment are converted separately, then persisted together in
            // one persistDraft call; an empty attachment list is passed on as an empty list.
            draftRepo.get().persistDraft(
                outboxToDraftRepresentationConverter.convertToDraftRepresentation(
                    outboxMailRepresentation,
                ),
                outboxAttachmentRepresentation.map { outboxToDraftRepresentationConverter.convertToAttachmentRepresentation(it) }
            )
        } catch (se: SQLiteException) {
            // Only SQLiteException is caught; the event carries its message, or the exception's
            // class name when the message is null. Other exceptions propagate.
            appMonProxy.sendEvent(AppMonEvents.INSERTING_DRAFT_FAILED, se.message ?: se::class.java.name)
        }
    }

    @Throws(MailSentException::class)
    override fun requestSmartDriveAttachmentDownloadUri(accountId: Long, resourceId: String): String? {
        // Returns null without querying the provider when the account does not exist.
        try {
            return preferences.getAccount(accountId)?.let { account ->
                SmartDriveContentProviderHelper.requestMetaInfo(context.contentResolver, account, resourceId).downloadUrl
            }
        } catch (exception: SmartDriveAttachmentException) {
            // For example, NETWORK becomes NonPermanentFailureException with message NO_NETWORK,
            // SERVER becomes NonPermanentServerSideEventException with a synthetic status 500 and
            // the error code's name as text, and every other code becomes
            // PermanentFailureException.
            when (exception.errorCode) {
                SlimErrorType.NETWORK -> throw NonPermanentFailureException(NO_NETWORK, exception)
                SlimErrorType.SERVER -> throw NonPermanentServerSideEventException(
                    ResponseStatus(500, exception.errorCode.name)
                )
                else -> throw PermanentFailureException(exception.message ?: NO_ERROR_MESSAGE, exception)
            }
        } catch (exception: Exception) {
            // Any other exception from the lookup is treated as permanent. The exceptions thrown
            // by the handler above are not caught again here, because catch clauses only guard the
            // try block.
            throw PermanentFailureException(exception.message ?: NO_ERROR_MESSAGE, exception)
        }
    }

    override fun getDraftFolderIntent(accountId: Long): Intent {
        // If the account has no drafts folder, the intent is still built, using the folder id of
        // Folder.Invalid.
        val folderId = folderRepository.getMailFolder(accountId, FolderTypes.FOLDER_TYPE_DRAFTS)?.id ?: Folder.Invalid.folderId
        return IntentBuilder.createIntentOpenFromIntentOrWidget(
            context,
            accountId,
            folderId,
            true,
            false
        )
    }

    override fun reportHandledCrash(outboxSyncException: OutboxSyncException) {
        // Submits the exception as a handled crash tagged "outboxsync".
        crashManager.submitHandledCrash(outboxSyncException, "outboxsync")
    }

    override fun hasAccountRecentlyUpselled(accountId: Long): Boolean {
        // An unknown account is reported as recently upselled.
        return preferences.getAccount(accountId)?.hasRecentlyUpselled() ?: true
    }

    override suspend fun setOutboxIsRefreshing(accountId: Long, isRefreshing: Boolean) {
        // Sets the refreshing flag on the account's outbox folder type.
        folderRepository.setFolderTypeIsRefreshing(accountId, FolderTypes.FOLDER_TYPE_OUTBOX, isRefreshing)
    }

    override fun getSuggestionCommunicator(accountId: Long): SuggestionCommunicator {
        // Unlike the other communicator lookups, this AccountUnavailableException carries the
        // missing account id in its message.
        return mailCommunicatorProvider.getSuggestionNetworkCommunicator(
            preferences.getAccount(accountId)?.toAccountId()
                ?: throw AccountUnavailableException("Account with id $accountId does not exist")
        )
    }

    companion object {
        /**
         * NO_NETWORK is the message for network failures; NO_ERROR_MESSAGE replaces a null
         * exception message.
         */
        private const val NO_NETWORK = "NO_NETWORK"
        private const val NO_ERROR_MESSAGE = "No error message"
    }

}
