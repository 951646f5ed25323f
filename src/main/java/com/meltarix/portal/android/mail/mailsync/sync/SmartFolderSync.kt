/*
 * Syncs smart (virtual) mail folders against the server. sync() only queues a SyncRun on a shared
 * flow, and a collector started in init handles queued runs one after another through
 * syncFolderInternal. That method picks an initial or a subsequent sync. In a subsequent sync, the
 * header download and the remote id list are fetched in parallel and fed to the change-set
 * calculator; the results are persisted per real mail folder, gaps are filled and the sync point
 * is moved. retrySync (reset by preSync) allows one nested restart, and currentNumberOfMailsMap
 * raises the local cleanup limit for later runs.
 */
package com.meltarix.portal.android.mail.mailsync.sync

import android.annotation.SuppressLint
import android.content.Context
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.data.MailSyncRepository
import com.meltarix.portal.android.mail.mailsync.datasource.SyncPreferences
import com.meltarix.portal.android.mail.mailsync.exception.ResponseCodeException
import com.meltarix.portal.android.mail.mailsync.network.DownloadSmartFolderMessagesHeadersCommand
import com.meltarix.portal.android.mail.mailsync.network.GetSmartFolderMessageIdsCommand
import com.meltarix.portal.android.mail.mailsync.operation.RestMessageHeaderPersister
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse
import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_DOWNLOAD_MISSING_MAILS_FAILURE
import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_FAILURE
import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_INTERNAL_FAILURE
import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_LOAD_MORE_FAILURE
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.core.restmail.sync.SyncChangeSetCalculator
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.Folder.VirtualFolder
import java.io.IOException
import java.util.LinkedHashMap
import kotlin.math.max
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * syncScope defaults to a SupervisorJob on the background dispatcher, so one failed async request
 * does not cancel the scope; its exception is rethrown from await() instead.
 */
@Suppress("TooManyFunctions")
class SmartFolderSync(
    private val mailSyncRepository: MailSyncRepository,
    private val syncPreferences: SyncPreferences,
    private val syncChangeSetCalculator: SyncChangeSetCalculator,
    private val tracker: Tracker,
    private val virtualFolderRepository: VirtualFolderRepository,
    private val restMessageHeaderPersister: RestMessageHeaderPersister,
    private val mailSyncModuleAdapter: MailSyncModuleAdapter,
    private val downloadSmartFolderMessagesHeadersCommand: DownloadSmartFolderMessagesHeadersCommand,
    private val getSmartFolderMessageIdsCommand: GetSmartFolderMessageIdsCommand,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val syncScope: CoroutineScope = CoroutineScope(SupervisorJob() + backgroundDispatcher)
) : FolderSync {

    /**
     * Allows a single nested restart of syncFolderInternal from updateMails. preSync sets it to
     * true, and updateMails clears it before restarting, so a nested run cannot restart again
     * until the next preSync.
     */
    private var retrySync = true
    /**
     * Holds the number of synced mails after the last updateMails per folder.
     * getMaximumNumberOfMailsToKeepInSync takes the larger of this and the fixed limit, so cleanup
     * never trims below what the last sync held.
     */
    private val currentNumberOfMailsMap = mutableMapOf<VirtualFolder, Int>()

    /**
     * One capacity slot for each smart inbox folder type except the undefined smart folder. Together with
     * DROP_OLDEST, a burst of triggers beyond that drops the oldest pending runs.
     */
    private val numberOfSmartFolders = FolderTypes.smartInboxFolderTypes
        .filter { it != FolderTypes.FOLDER_TYPE_UNDEFINED_SMART_FOLDER }
        .size

    // Sync runs are collected one after another; the buffer keeps at most one pending run per smart folder.
    private val _syncFlow = MutableSharedFlow<SyncRun>(0, numberOfSmartFolders, BufferOverflow.DROP_OLDEST)
    /**
     * The only subscriber is the collector started in init.
     */
    private val syncFlow: SharedFlow<SyncRun> = _syncFlow.asSharedFlow()

    /**
     * The collector runs in its own scope on the background dispatcher, not in syncScope. onEach
     * handles one run at a time, so two folder syncs never overlap here, and each run's exception
     * is caught so collection keeps going.
     */
    init {
        syncFlow.onEach { syncRun ->
            try {
                Timber.d("Start sync for folder %s", syncRun)
                syncFolderInternal(syncRun.account, syncRun.folderId)
                Timber.d("Finished sync for folder %s", syncRun)
            } catch (exception: Exception) {
                Timber.e(exception, "Error while Syncing:")
                // Strips a RequestException wrapper down to its cause. IOExceptions are only
                // logged, all other failures are tracked by class name.
                val unwrapped = exception.unwrap()
                if (unwrapped !is IOException) {
                    trackMailSyncError(
                        MAILSYNC_FAILURE,
                        unwrapped!!.javaClass.simpleName,
                        syncRun.account.accountId
                    )
                }
            }
        }.launchIn(CoroutineScope(backgroundDispatcher))
    }

    /**
     * Always returns true; its only effect is to re-arm the single retry for the next sync.
     */
    override fun preSync(account: MailSyncAccount, folder: Folder): Boolean {
        retrySync = true
        return true
    }

    @SuppressLint("CheckResult")
    override fun sync(account: MailSyncAccount, folder: Folder) {
        Timber.d("Sync is triggered for folder: %s", folder)
        // Throws IllegalArgumentException for any folder that is not a VirtualFolder.
        require(folder is VirtualFolder)
        // tryEmit never suspends. If the buffer already holds one pending run per smart folder,
        // DROP_OLDEST discards the oldest pending run to make room.
        _syncFlow.tryEmit(SyncRun(account, folder.getFolderId(), false))
    }

    @Suppress("ComplexMethod", "TooGenericExceptionCaught")
    private suspend fun syncFolderInternal(account: MailSyncAccount, virtualFolderId: Long) {
        // Builds a key from the id alone; the stored entity supplies the sync point, etag and
        // query.
        val folder = VirtualFolder(virtualFolderId)
        val virtualFolder = virtualFolderRepository.getVirtualFolder(folder)

        // When the entity is missing, the folder state is marked with true and the method returns.
        // The tracking call gets a null exception, so it reports nothing.
        if (virtualFolder == null) {
            virtualFolderRepository.updateBaseFolderSyncState(folder, true)
            unwrapAndTrackSyncException(MAILSYNC_INTERNAL_FAILURE, null, account.accountId)
            return
        }

        var syncException: Exception? = null
        try {
            Timber.d(
                "Sync found the sync point: " + virtualFolder.syncPoint + " for folderId " + virtualFolderId +
                    " name " + virtualFolder.name
            )

            // An initial sync happens only when the folder was never synced and holds no mails.
            // Otherwise, local mails beyond the keep limit are removed before the delta sync.
            val response = if (isInitialSync(virtualFolder)) {
                initialSync(account, virtualFolder)
            } else {
                virtualFolderRepository.removeRemovableMessagesOutsideOfSyncInterval(
                    folder,
                    getMaximumNumberOfMailsToKeepInSync(folder)
                )
                subsequentSync(account, virtualFolder)
            }

            // The response's oldest internal date can only move the sync point older, or set it
            // when none is stored yet.
            saveSyncPoint(
                virtualFolder.toVirtualFolder(),
                virtualFolder.syncPoint,
                response.internalDateFromOldestMailInResponse
            )
        } catch (exception: Exception) {
            // Exceptions rethrown by await() in subsequentSync also end up here.
            syncException = exception
            mailSyncModuleAdapter.handleFolderSyncException(
                account.accountUuid, exception, virtualFolder.remoteQuery, "Folder sync failed"
            )
        } finally {
            // The finally block runs on both paths, so the folder sync state is true only when no
            // exception occurred.
            virtualFolderRepository.updateBaseFolderSyncState(folder, syncException == null)
            unwrapAndTrackSyncException(MAILSYNC_INTERNAL_FAILURE, syncException, account.accountId)
        }
    }

    /**
     * Fetches the first PAGE_SIZE_INITIAL (25) headers and stores them in their real folders. The
     * response is returned so the caller can take the sync point from it.
     */
    private fun initialSync(
        account: MailSyncAccount,
        virtualFolder: VirtualFolderEntity
    ): RestMessagesHeadersListResponse {
        val response = downloadSmartFolderMessagesHeadersCommand.execute(
            account.accountUuid,
            virtualFolder,
            PAGE_SIZE_INITIAL
        )
        handleInitialSyncResponse(account, virtualFolder.toVirtualFolder(), response)
        return response
    }

    /**
     * Asks for as many headers as are synced locally, so the server window matches the local one.
     * The id list asks for 50 more ids so that mails just past the window can be detected as
     * missing. For example, 30 local mails give a request for 30 headers and 80 ids.
     */
    private fun subsequentSync(
        account: MailSyncAccount,
        virtualFolder: VirtualFolderEntity
    ): RestMessagesHeadersListResponse {
        val numberOfSyncedMails = virtualFolderRepository.getNumberOfSyncedMails(virtualFolder.toVirtualFolder())

        val syncPoint = findSyncPoint(virtualFolder.toVirtualFolder())

        // The stored etag is sent only when a sync point exists.
        val etag = if (syncPoint == 0L) {
            null
        } else {
            virtualFolder.etag
        }

        // Both requests run concurrently in syncScope on the background dispatcher.
        val asyncDownloadMessages = syncScope.async(backgroundDispatcher) {
            downloadSmartFolderMessagesHeadersCommand.execute(
                account.accountUuid,
                virtualFolder,
                numberOfSyncedMails,
                etag = etag,
                syncPoint = syncPoint
            )
        }

        val asyncGetIdsFromServer = syncScope.async(backgroundDispatcher) {
            getSmartFolderMessageIdsCommand.execute(
                account.accountUuid,
                virtualFolder,
                syncPoint,
                numberOfSyncedMails + 50
            )
        }

        // runBlocking blocks the calling thread until both requests finish. An exception from
        // either request is rethrown by await() into syncFolderInternal's catch block.
        return runBlocking {
            val response = asyncDownloadMessages.await()
            handleSyncResponse(account, virtualFolder, response, asyncGetIdsFromServer.await(), true)
            response
        }
    }

    /**
     * With fewer than 25 local mails, requests 25 headers without a sync point. Otherwise,
     * requests up to MAX_AMOUNT_OF_MAILS (100) headers starting from the sync point. An empty list
     * is passed in both cases.
     */
    private fun fetchMessagesHeadersListResponse(
        numberOfLocalMails: Int,
        account: MailSyncAccount,
        virtualFolder: VirtualFolderEntity,
        eTagAfterCleanUp: String?,
        syncPoint: Long,
    ): RestMessagesHeadersListResponse {
        return if (numberOfLocalMails < PAGE_SIZE_INITIAL) {
            downloadSmartFolderMessagesHeadersCommand.execute(
                account.accountUuid,
                virtualFolder,
                PAGE_SIZE_INITIAL,
                arrayListOf(),
                eTagAfterCleanUp,
            )
        } else {
            downloadSmartFolderMessagesHeadersCommand.execute(
                account.accountUuid,
                virtualFolder,
                MAX_AMOUNT_OF_MAILS,
                arrayListOf(),
                eTagAfterCleanUp,
                syncPoint,
            )
        }
    }

    /**
     * A suspending form of the await-and-handle step: it waits for the headers first, then the
     * ids, and stores the etag.
     */
    private suspend fun awaitSubsequentSyncResponse(
        messagesHeadersListResponse: Deferred<RestMessagesHeadersListResponse>,
        account: MailSyncAccount,
        virtualFolder: VirtualFolderEntity,
        existingRemoteIds: Deferred<List<String>>,
    ): RestMessagesHeadersListResponse {
        val response = messagesHeadersListResponse.await()
        val appliedRemoteIds = existingRemoteIds.await()
        handleSyncResponse(account, virtualFolder, response, appliedRemoteIds, true)
        return response
    }

    /**
     * 0 means that no sync point is stored for the folder.
     */
    internal fun findSyncPoint(virtualFolder: VirtualFolder): Long = virtualFolderRepository.getSyncPointDateInMillis(virtualFolder) ?: 0L

    /**
     * Example values: current 0 and candidate 900 stores 900. Current 1000 and candidate 900
     * stores 900. A candidate of 1100 is ignored, and so is a candidate of 0 or less, so the point
     * only moves older.
     */
    internal fun saveSyncPoint(virtualFolder: VirtualFolder, currentSyncPoint: Long, candidateSyncPoint: Long) {
        if ((currentSyncPoint == 0L || candidateSyncPoint < currentSyncPoint) && candidateSyncPoint > 0) {
            virtualFolderRepository.setSyncPointDate(virtualFolder, candidateSyncPoint)
        }
    }

    /**
     * Fetches pageSize older headers from the sync point, together with the id list, in parallel.
     * It passes shouldStoreEtag=false, so paging does not overwrite the folder's etag.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun loadMore(account: MailSyncAccount, folder: Folder) {
        val virtualFolder = virtualFolderRepository.getVirtualFolder(folder as VirtualFolder)!!
        val syncPoint = findSyncPoint(folder)

        var loadMoreException: Exception? = null
        try {
            val asyncResponse = syncScope.async(backgroundDispatcher) {
                downloadSmartFolderMessagesHeadersCommand.execute(
                    account.accountUuid,
                    virtualFolder,
                    pageSize,
                    syncPoint = syncPoint
                )
            }

            val asyncGetIdsFromServer = syncScope.async(backgroundDispatcher) {
                getSmartFolderMessageIdsCommand.execute(
                    account.accountUuid,
                    virtualFolder,
                    syncPoint
                )
            }

            runBlocking {
                val response = asyncResponse.await()
                val idsList = asyncGetIdsFromServer.await()
                handleSyncResponse(account, virtualFolder, response, idsList, false)
            }
        } catch (exception: Exception) {
            loadMoreException = exception
            mailSyncModuleAdapter.handleFolderSyncException(
                account.accountUuid, exception, virtualFolder.remoteQuery, "Load more mails failed"
            )
        } finally {
            // Runs after both success and failure. Errors are tracked under the load-more section.
            virtualFolderRepository.updateBaseFolderSyncState(folder, false)
            unwrapAndTrackSyncException(MAILSYNC_LOAD_MORE_FAILURE, loadMoreException, account.accountId)
        }
    }

    /**
     * A null response does nothing, not even the text body download. An unmodified response skips
     * the mail and etag updates but still downloads text bodies.
     */
    internal suspend fun handleSyncResponse(
        account: MailSyncAccount,
        virtualFolder: VirtualFolderEntity,
        response: RestMessagesHeadersListResponse?,
        idsFromServer: List<String>,
        shouldStoreEtag: Boolean
    ) {
        if (response == null) return
        if (response.isModified) {
            // An ad retrieval failure is only logged and does not stop the mail update.
            try {
                mailSyncModuleAdapter.retrieveInboxAdsOnSync(account.accountUuid)
            } catch (exception: Exception) {
                Timber.w(exception, "exception in loading ads")
            }

            updateMails(response, idsFromServer, account, virtualFolder)

            if (shouldStoreEtag) {
                virtualFolderRepository.updateFolderEtag(virtualFolder.toVirtualFolder(), response.etag)
            }
        }
        downloadMessagesTextBody(account, virtualFolder.toVirtualFolder())
    }

    /**
     * The calculator returns change sets keyed by folder identifier. The key equal to the virtual
     * folder's own remoteUid only deletes mails by id. Every other key is resolved to a real mail
     * folder, which gets its inserts, updates and deletes.
     */
    private suspend fun updateMails(
        response: RestMessagesHeadersListResponse,
        idsFromServer: List<String>,
        account: MailSyncAccount,
        virtualFolderEntity: VirtualFolderEntity
    ) {
        val virtualFolder = virtualFolderEntity.toVirtualFolder()

        val changesForVirtualFolder = syncChangeSetCalculator.calculateChangeSetForVirtualFolder(
            virtualFolderEntity.remoteUid,
            virtualFolder,
            virtualFolderEntity.etag,
            response,
            idsFromServer.toSet()
        )

        for (folderIdentifier in changesForVirtualFolder.keys) {
            // The key comes from keys, so the entry is present.
            val changeSet = changesForVirtualFolder[folderIdentifier]!!

            if (folderIdentifier == virtualFolderEntity.remoteUid) {
                mailSyncRepository.deleteMailsByIds(changeSet.messagesToDelete.toList().filterNotNull())
            } else {
                // Throws if the folder identifier has no local mail folder; syncFolderInternal's
                // catch then handles it.
                val folder = virtualFolderRepository.getMailFolder(account.accountUuid, folderIdentifier)!!
                val imapFolder = folder.toImapFolder()

                restMessageHeaderPersister.updateFolder(
                    account.accountId,
                    account.accountUuid,
                    imapFolder,
                    changeSet.messagesToDelete,
                    changeSet.messagesToUpdate,
                    changeSet.messagesToInsert
                )

                Timber.d(
                    "Subsequent sync results: toInsert: " + changeSet.messagesToInsert.size + " toUpdate: "
                        + changeSet.messagesToUpdate.size + " toDelete: " + changeSet.messagesToDelete.size
                )
                // A change set with deletes only, for an entity whose isEmpty() is false, triggers
                // one full restart of syncFolderInternal. retrySync is cleared first so the nested
                // run cannot recurse.
                val shouldResyncMails = shouldRetrySync(virtualFolderEntity, changeSet)

                if (shouldResyncMails) {
                    Timber.d("Sync request returned no mails, but the count is not 0, restart initial sync")
                    retrySync = false
                    syncFolderInternal(account, virtualFolderEntity.id)
                }
            }
        }

        // Records the new count, which later raises the cleanup limit in
        // getMaximumNumberOfMailsToKeepInSync.
        currentNumberOfMailsMap[virtualFolder] = mailSyncRepository.getNumberOfSyncedMails(virtualFolder)

        // Compares against the sync point the entity had when this run read it.
        saveSyncPoint(virtualFolder, virtualFolderEntity.syncPoint, response.internalDateFromOldestMailInResponse)

        // Runs after persisting, so mails just inserted are not counted as missing.
        detectAndDownloadMissingMails(account, virtualFolder, idsFromServer, virtualFolderEntity.syncPoint)
    }

    /**
     * The local uids are read for the whole account, not just this folder. Missing mails are
     * fetched at most 25 per call: with 40 missing, the first 25 are downloaded, the sync point
     * moves to the last one's date if that is older, and the other 15 are left for a later run.
     */
    internal suspend fun detectAndDownloadMissingMails(
        account: MailSyncAccount,
        virtualFolder: VirtualFolder,
        remoteMailUuids: List<String>,
        currentSyncPoint: Long
    ) {
        val localMailUids: List<String> = virtualFolderRepository.getRemoteMailUuids(
            account.accountUuid
        )

        val missingMailUids = calculateMissingMails(localMailUids, remoteMailUuids)
        if (missingMailUids.size > PAGE_SIZE_INITIAL) {
            val firstPage = missingMailUids.subList(0, PAGE_SIZE_INITIAL)
            downloadMissingMails(account, firstPage)

            val lastDownloaded = mailSyncRepository.getMail(firstPage.last())
            lastDownloaded?.let { mailEntity ->
                saveSyncPoint(virtualFolder, currentSyncPoint, mailEntity.internalDate)
            }
        } else if (missingMailUids.isNotEmpty()) {
            downloadMissingMails(account, missingMailUids)
        }
    }

    /**
     * The search returns headers grouped by folder uuid, and groups whose folder is unknown
     * locally are skipped. Only CommandException is caught and tracked; any other exception
     * propagates to the caller.
     */
    internal suspend fun downloadMissingMails(account: MailSyncAccount, missingMailUids: Collection<String>) {
        try {
            val headersByFolder = mailSyncModuleAdapter.searchForMessages(
                account.accountUuid,
                missingMailUids.toMutableList()
            )
            for ((folderUuid, headers) in headersByFolder) {
                val mailFolder = mailSyncRepository.getFolder(folderUuid)
                if (mailFolder != null) {
                    Timber.e("Adding " + headers.size + " mails to folder " + mailFolder.name)
                    restMessageHeaderPersister.insertMailsToFolder(
                        account.accountId,
                        account.accountUuid,
                        mailFolder.toImapFolder(),
                        headers
                    )
                }
            }
        } catch (e: CommandException) {
            Timber.e(e, "Search for missing mails failed")
            unwrapAndTrackSyncException(MAILSYNC_DOWNLOAD_MISSING_MAILS_FAILURE, e, account.accountId)
        }
    }

    /**
     * All four conditions must hold: the entity's isEmpty() is false, nothing is to be inserted,
     * nothing is to be updated, and the retry is still armed. Deletes alone do not prevent a
     * retry.
     */
    private fun shouldRetrySync(
        virtualFolder: VirtualFolderEntity,
        changes: SyncChangeSet
    ): Boolean {
        return !virtualFolder.isEmpty() &&
            changes.messagesToInsert.isEmpty() &&
            changes.messagesToUpdate.isEmpty() &&
            retrySync
    }

    /**
     * A failed text body download is only logged and never fails the sync.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun downloadMessagesTextBody(
        account: MailSyncAccount,
        folder: Folder
    ) {
        try {
            mailSyncModuleAdapter.downloadTextBodies(account.accountUuid, account.accountId, folder)
        } catch (exception: Exception) {
            Timber.e(exception, "Error while downloading body previews")
        }
    }

    /**
     * Groups mails by folderIdentifier, keeping the first-seen order, and inserts each group into
     * its real folder. The total count and etag are stored even when the response has no mails.
     */
    private fun handleInitialSyncResponse(
        account: MailSyncAccount,
        virtualFolder: VirtualFolder,
        response: RestMessagesHeadersListResponse?
    ) {
        if (response == null) return

        Timber.d("Initial sync loaded " + response.mails.size + " mails.")

        if (response.hasMails()) {
            // insert the mails in separate folders
            val mailFolderMap = LinkedHashMap<String, MutableList<RestMessageHeaderResponse>>()
            for (mail in response.mails) {
                mailFolderMap.getOrPut(mail.attribute.folderIdentifier) { ArrayList() }.add(mail)
            }

            for ((folderUuid, baseMails) in mailFolderMap) {
                // Throws if a mail names a folder that is not known locally.
                val mailFolder = virtualFolderRepository.getMailFolder(
                    account.accountUuid,
                    folderUuid
                )!!
                restMessageHeaderPersister.insertMailsToFolder(
                    account.accountId,
                    account.accountUuid,
                    mailFolder.toImapFolder(), baseMails
                )
            }

            downloadMessagesTextBody(account, virtualFolder)
        }

        virtualFolderRepository.updateFolderData(
            virtualFolder,
            response.totalCount,
            response.etag
        )
    }

    /**
     * Load-more page size: the debug value when the override is on, otherwise 10.
     */
    private val pageSize: Int
        get() = if (syncPreferences.isDebugOverrideEnabled) {
            syncPreferences.debugPageSize
        } else {
            PAGE_SIZE
        }

    /**
     * Peels a CommandException down to its cause, then a RequestException down to its cause. Null
     * results and IOExceptions are not tracked. A ResponseCodeException is tracked as its class
     * name plus "_" plus its message; any other exception as its class name.
     */
    private fun unwrapAndTrackSyncException(
        section: TrackerSection,
        exception: Throwable?,
        accountId: Long
    ) {
        val cause = exception?.cause
        val inner = if (exception is CommandException && cause != null) cause else exception
        val unwrapped = inner?.unwrap()
        if (unwrapped != null && unwrapped !is IOException) {
            val exceptionName = if (unwrapped is ResponseCodeException) {
                unwrapped.javaClass.simpleName + "_" + unwrapped.message
            } else {
                unwrapped.javaClass.simpleName
            }

            trackMailSyncError(section, exceptionName, accountId)
        }
    }

    /**
     * Returns null for a RequestException without a cause.
     */
    private fun Throwable.unwrap(): Throwable? = if (this is RequestException) cause else this

    /**
     * Sends "errtype=<name>" to the tracker only when the adapter reports tracking as active;
     * otherwise it only logs a warning.
     */
    private fun trackMailSyncError(
        section: TrackerSection,
        exception: String,
        accountId: Long
    ) {
        if (mailSyncModuleAdapter.isSyncErrorTrackingActive()) {
            tracker.callTracker(accountId, section, "errtype=$exception")
        } else {
            Timber.w("Unreported mail sync error %s at %s", exception, section)
        }
    }

    /**
     * Example: with the limit of 500 and 620 mails after the last sync, 620 are kept, so a large
     * sync is not trimmed back the next time.
     */
    private fun getMaximumNumberOfMailsToKeepInSync(virtualFolder: VirtualFolder): Int {
        val maximumNumberOfMailsToKeepSynced = if (syncPreferences.isDebugOverrideEnabled) {
            syncPreferences.debugSyncPoint
        } else {
            MAXIMUM_NUMBER_OF_MAILS_TO_KEEP_SYNCED
        }
        return max(maximumNumberOfMailsToKeepSynced, currentNumberOfMailsMap[virtualFolder] ?: 0)
    }

    /**
     * lastSynced of 0 with local mails still present counts as a subsequent sync.
     */
    internal suspend fun isInitialSync(virtualFolder: VirtualFolderEntity): Boolean = virtualFolder.lastSynced == 0L &&
        virtualFolderRepository.getMails(virtualFolder.toVirtualFolder(), emptySet()).isEmpty()

    companion object {
        // Default cleanup limit, replaced by debugSyncPoint when the debug override is on.
        const val MAXIMUM_NUMBER_OF_MAILS_TO_KEEP_SYNCED = 500
        // Used both as the initial page size and as the batch size for downloading missing mails.
        const val PAGE_SIZE_INITIAL = 25
        const val PAGE_SIZE = 10
        const val SEARCH_LIMIT = 100

        // Builds an instance on Dispatchers.IO with SyncPreferences read from the context;
        // syncScope keeps its default.
        @Suppress("LongParameterList")
        @JvmStatic
        fun create(
            context: Context,
            mailSyncRepository: MailSyncRepository,
            syncChangeSetCalculator: SyncChangeSetCalculator,
            tracker: Tracker,
            virtualFolderRepository: VirtualFolderRepository,
            restMessageHeaderPersister: RestMessageHeaderPersister,
            mailSyncModuleAdapter: MailSyncModuleAdapter,
            downloadSmartFolderMessagesHeadersCommand: DownloadSmartFolderMessagesHeadersCommand,
            getSmartFolderMessageIdsCommand: GetSmartFolderMessageIdsCommand
        ): SmartFolderSync {
            return SmartFolderSync(
                mailSyncRepository,
                SyncPreferences(context),
                syncChangeSetCalculator,
                tracker,
                virtualFolderRepository,
                restMessageHeaderPersister,
                mailSyncModuleAdapter,
                downloadSmartFolderMessagesHeadersCommand,
                getSmartFolderMessageIdsCommand,
                backgroundDispatcher = Dispatchers.IO
            )
        }

        // Page size for fetchMessagesHeadersListResponse when there are 25 or more local mails.
        private const val MAX_AMOUNT_OF_MAILS = 100

        /**
         * Calculates the remote ids, starting at the position of the first local uid, that are not stored locally
         */
        fun calculateMissingMails(localMailUids: List<String>, existingRemoteIds: List<String>): List<String> {
            val result = mutableListOf<String>()
            if (localMailUids.isNotEmpty() && existingRemoteIds.isNotEmpty()) {
                // Example: remote [a,b,c,d,e] and local [c,x] give indexOf(c) = 2, so [c,d,e]
                // minus {c,x} leaves [d,e]. If the first local uid is not in the remote list,
                // indexOf returns -1, max turns it into 0, and the whole remote list is checked.
                // The remote order is kept, and if either list is empty the result is empty.
                val uidListToDownload = existingRemoteIds.subList(max(0, existingRemoteIds.indexOf(localMailUids.first())), existingRemoteIds.size)
                val mailsToDownload = uidListToDownload.minus(localMailUids.toSet())
                result.addAll(mailsToDownload)
            }

            return result
        }
    }
}
