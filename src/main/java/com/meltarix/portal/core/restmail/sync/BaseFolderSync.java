/*
 * Keeps the local copy of one account folder in step with the server, either on request through
 * sync or for older pages through loadMore. sync hands each request to a per-folder relay, whose
 * subscriber runs syncFolderInternal one request at a time. That method chooses between a
 * first-page download and an incremental download after the stored sync point, persists the
 * headers, fetches mails found missing by a search, and moves the sync point back in time. It then
 * downloads text bodies and may show a notification. processorMap, currentNumberOfMailsMap and the
 * retrySync flag are instance state shared by every folder this object syncs. Failures go to the
 * exception handler and, unless the underlying cause is an IOException, to the tracker.
 */
package com.meltarix.portal.core.restmail.sync;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jakewharton.rxrelay2.PublishRelay;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.ads.inboxad.InboxAdDeleter;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter;
import com.meltarix.portal.android.mail.mailsync.datasource.SyncPreferences;
import com.meltarix.portal.android.mail.mailsync.exception.QueueException;
import com.meltarix.portal.android.mail.mailsync.exception.ResponseCodeException;
import com.meltarix.portal.android.mail.mailsync.operation.RestMessageHeaderPersister;
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse;
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse;
import com.meltarix.portal.android.mail.mailsync.sync.FolderSync;
import com.meltarix.portal.android.mail.mailsync.sync.MailSyncAccount;
import com.meltarix.portal.android.mail.mailsync.sync.SyncChangeSet;
import com.meltarix.portal.android.mail.mailsync.sync.SyncRun;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.android.mail.tracking.TrackerSection;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.commands.mail.rest.FolderNotFoundResponseHelper;
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor;
import com.meltarix.portal.commands.mail.rest.TextBodyDownloader;
import com.meltarix.portal.database.orm.Mail;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.database.repositories.MailRepository;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.model.Folder;
import com.meltarix.portal.model.Folder.ImapFolder;
import com.meltarix.portal.network.requests.CompositeMailQueryRepresentation;
import com.meltarix.portal.notifications.message.MessageNotificationManager;
import com.meltarix.portal.push.PushProblemTracker;
import com.meltarix.portal.trackingcrashes.CrashManager;

import io.reactivex.BackpressureStrategy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

import static com.meltarix.portal.android.lib.string.StringUtils.isEmpty;
import static com.meltarix.portal.tracking.MailTrackerSections.MAILSYNC_DOWNLOAD_MISSING_MAILS_FAILURE;
import static com.meltarix.portal.tracking.MailTrackerSections.MAILSYNC_FAILURE;
import static com.meltarix.portal.tracking.MailTrackerSections.MAILSYNC_INTERNAL_FAILURE;
import static com.meltarix.portal.tracking.MailTrackerSections.MAILSYNC_LOAD_MORE_FAILURE;
import static com.meltarix.portal.util.CustomSchedulers.newSingleThreadExecutorScheduler;
import static org.apache.commons.collections4.CollectionUtils.subtract;
import static org.apache.commons.collections4.IterableUtils.indexOf;
import static org.apache.commons.collections4.IterableUtils.skippingIterable;
import static org.apache.commons.collections4.PredicateUtils.equalPredicate;

public class BaseFolderSync implements FolderSync {

    /**
     * Page size for the first download of a folder. Incremental sync also falls back to a full
     * first page below this count, and handleMissingMails fetches at most this many missing mails
     * per pass.
     */
    static final int PAGE_SIZE_INITIAL = 25;
    /**
     * Number of older mails fetched by each loadMore, unless the debug override in SyncPreferences
     * supplies another size.
     */
    static final int PAGE_SIZE = 10;
    /**
     * Lower bound on the mails kept when pruning; getMaximumNumberOfMailsToKeepInSync raises it to
     * the folder's current synced count.
     */
    static final int MAXIMUM_NUMBER_OF_MAILS_TO_KEEP_SYNCED = 500;
    /**
     * Arms one recursive retry in handleSyncResponse. preSync sets it, the retry clears it, and it
     * is one field shared by all folders, not one per folder.
     */
    private boolean retrySync = true;
    /**
     * One relay per folder id; an entry lives until its subscription ends with an error, and the
     * error handler then removes it.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Long, PublishRelay<SyncRun>> processorMap = new ConcurrentHashMap<>();
    /**
     * Synced mail count per folder id, written after each incremental sync and loadMore. Pruning
     * reads it so that mails added by loadMore are not pruned away again on the next sync.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Long, Integer> currentNumberOfMailsMap = new ConcurrentHashMap<>();

    /**
     * Limit passed to the search query built for missing mail ids.
     */
    static final int SEARCH_LIMIT = 100;

    private final CommandFactory commandFactory;
    private final MessageNotificationManager messageNotificationManager;
    private final SyncChangeSetCalculator syncChangeSetCalculator;
    private final MailSyncExceptionHandler mailSyncExceptionHandler;
    private final SearchRequestExecutor searchRequestExecutor;
    private final RestMessageHeaderPersister restMessageHeaderPersister;
    private final Tracker tracker;
    protected final FolderRepository folderRepository;
    private final MailRepository mailRepository;
    private final SyncPreferences syncPreferences;
    private final InboxAdDeleter inboxAdDeleter;
    private final FeatureManager featureManager;
    private final TextBodyDownloader textBodyDownloader;
    private final PushProblemTracker problemTracker;
    private final CrashManager crashManager;
    private final Preferences preferences;
    private final MailSyncModuleAdapter mailSyncModuleAdapter;

    /**
     * Package-private, so outside the package instances come from createBaseFolderSync; every
     * collaborator is stored as given.
     */
    BaseFolderSync(RestMessageHeaderPersister restMessageHeaderPersister,
                   MessageNotificationManager messageNotificationManager,
                   FolderRepository folderRepository,
                   MailRepository mailRepository,
                   SyncPreferences syncPreferences,
                   CommandFactory commandFactory,
                   SyncChangeSetCalculator syncChangeSetCalculator,
                   InboxAdDeleter inboxAdDeleter,
                   MailSyncExceptionHandler mailSyncExceptionHandler,
                   SearchRequestExecutor searchRequestExecutor,
                   Tracker tracker,
                   FeatureManager featureManager,
                   TextBodyDownloader textBodyDownloader,
                   PushProblemTracker problemTracker,
                   CrashManager crashManager,
                   Preferences preferences,
                   MailSyncModuleAdapter mailSyncModuleAdapter) {
        this.restMessageHeaderPersister = restMessageHeaderPersister;
        this.messageNotificationManager = messageNotificationManager;
        this.folderRepository = folderRepository;
        this.mailRepository = mailRepository;
        this.syncPreferences = syncPreferences;
        this.commandFactory = commandFactory;
        this.syncChangeSetCalculator = syncChangeSetCalculator;
        this.inboxAdDeleter = inboxAdDeleter;
        this.mailSyncExceptionHandler = mailSyncExceptionHandler;
        this.searchRequestExecutor = searchRequestExecutor;
        this.tracker = tracker;
        this.featureManager = featureManager;
        this.textBodyDownloader = textBodyDownloader;
        this.problemTracker = problemTracker;
        this.crashManager = crashManager;
        this.preferences = preferences;
        this.mailSyncModuleAdapter = mailSyncModuleAdapter;
    }

    public static BaseFolderSync createBaseFolderSync(Context context,
            final FolderRepository folderRepository,
            final MailRepository mailRepository,
            final InboxAdDeleter inboxAdDeleter,
            final MailSyncExceptionHandler mailSyncExceptionHandler,
            final SearchRequestExecutor searchRequestExecutor,
            final MessageNotificationManager messageNotificationManager,
            final CommandFactory commandFactory,
            final SyncChangeSetCalculator syncChangeSetCalculator,
            final Tracker tracker,
            final FeatureManager featureManager,
            final TextBodyDownloader textBodyDownloader,
            final RestMessageHeaderPersister restMessageHeaderPersister,
            final PushProblemTracker pushProblemTracker,
            final CrashManager crashManager,
            final Preferences preferences,
            final MailSyncModuleAdapter mailSyncModuleAdapter) {

        // Only SyncPreferences is built here, from the context; all other collaborators are passed
        // through unchanged.
        return new BaseFolderSync(restMessageHeaderPersister, messageNotificationManager, folderRepository,
                mailRepository, new SyncPreferences(context), commandFactory, syncChangeSetCalculator, inboxAdDeleter,
                mailSyncExceptionHandler, searchRequestExecutor, tracker, featureManager, textBodyDownloader,
                pushProblemTracker, crashManager, preferences, mailSyncModuleAdapter);
    }

    @Override
    public boolean preSync(final MailSyncAccount account, final Folder folder) {
        // Re-arms the single retry allowed per sync cycle; this method never vetoes a sync, since
        // it always returns true.
        retrySync = true;
        return true;
    }

    /**
     * Queues a sync request for the folder and returns at once; the actual work runs in the
     * relay's subscriber.
     */
    @SuppressLint("CheckResult")
    @Override
    public void sync(final MailSyncAccount account, final Folder folder) {

        Timber.d("Sync is triggered for folder: %s", folder);

        final Long folderId = folder.getFolderId();

        // Fast path without locking, which works because the map is a ConcurrentHashMap.
        PublishRelay<SyncRun> relay = processorMap.get(folderId);
        if (relay == null) {
            synchronized (processorMap) {
                // Checked again under the lock so two threads syncing the same new folder cannot
                // each create and subscribe a relay.
                relay = processorMap.get(folderId);
                if (relay == null) {
                    Timber.d("Create new PublishRelay for folder %s", folderId);

                    relay = PublishRelay.create();
                    // LATEST backpressure with an observeOn buffer of 1 means that requests
                    // arriving while a run is busy collapse into the newest one instead of piling
                    // up. Each folder's runs are delivered one after another on a scheduler from
                    // newSingleThreadExecutorScheduler.
                    relay.toFlowable(BackpressureStrategy.LATEST)
                            .observeOn(newSingleThreadExecutorScheduler(), false, 1)
                            .subscribe(
                                    (SyncRun syncRun) -> {
                                        Timber.d("Start sync for folder %s", syncRun);
                                        this.syncFolderInternal(syncRun.getAccount(), syncRun.getFolderId());
                                        Timber.d("Finished sync for folder %s", syncRun);
                                    },
                                    throwable -> {
                                        Timber.e(throwable,"Error while Syncing:");
                                        // The ended relay is dropped, so the next sync of the
                                        // folder creates a new one.
                                        processorMap.remove(folderId);
                                        // A RequestException is replaced by its cause, so that
                                        // network IOExceptions are recognised and left untracked.
                                        if (throwable instanceof RequestException) {
                                            throwable = throwable.getCause();
                                        }
                                        if (!(throwable instanceof IOException)) {
                                            trackMailSyncError(MAILSYNC_FAILURE, throwable.getClass().getSimpleName(), account.getAccountId());
                                        }
                                    });

                    // The relay is stored only after its subscriber is attached, so any later
                    // accept on it reaches a running pipeline.
                    processorMap.put(folderId, relay);
                }
            }
        }

        relay.accept(new SyncRun(account, folderId, false));
    }

    /**
     * Runs on the relay's scheduler and is also called recursively by handleSyncResponse for the
     * one retry. The finally block always records the sync state and tracks any exception.
     */
    protected void syncFolderInternal(MailSyncAccount account, long folderId) {

        // Stays true unless an exception is caught, so a folder with no local record is also
        // reported as finished.
        boolean syncFinished = true;
        Exception syncException = null;
        ImapFolder folder = new ImapFolder(folderId);
        MailFolder mailFolder = folderRepository.getMailFolder(folder);

        // The folder no longer exists locally; its state is marked finished, nothing is downloaded
        // and nothing is tracked.
        if (mailFolder == null) {
            folderRepository.updateBaseFolderSyncState(new ImapFolder(folderId), syncFinished);
            return;
        }
        try {
            // Checked before any request, so a folder that does not belong to the account fails
            // through the catch block below.
            FolderNotFoundResponseHelper.verifyFolderMatchesAccount(crashManager, account, mailFolder, true);
            Long syncPointMillis = findSyncPoint(folder);

            Timber.d("Sync found the sync point: %s for folderId %s name %s", syncPointMillis, folderId,
                    mailFolder.getName());

            RestMessagesHeadersListResponse response;

            // Initial sync means there is no stored etag or no sync point, and the newest
            // PAGE_SIZE_INITIAL mails are downloaded from scratch.
            if (isInitialSync(mailFolder, syncPointMillis)) {

                response = commandFactory.getDownloadMessagesSyncCommand(account.getAccountUuid(),
                        mailFolder.getUid(),
                        PAGE_SIZE_INITIAL).doCommand();

                handleInitialSyncResponse(account, mailFolder, response);
            } else {
                // Prunes local mails outside the sync interval, keeping at least max(500, last
                // known count). The virtual folders it returns get their etags reset.
                List<Folder.VirtualFolder> nonExistingVirtualFolders = mailRepository.removeRemovableMessagesOutsideOfSyncInterval(
                        account.getAccountUuid(),
                        folder,
                        getMaximumNumberOfMailsToKeepInSync(mailFolder.getId()));

                folderRepository.resetVirtualFoldersEtags(nonExistingVirtualFolders);

                int currentMailCount = mailRepository.getNumberOfSyncedMails(account.getAccountUuid(), folder);

                //recalculate syncPoint because we could have deleted some mails.
                syncPointMillis = findSyncPoint(folder);

                // With few mails left, for example 12 after pruning, the first 25 are fetched
                // again with the folder etag. Otherwise only mails after the recalculated sync
                // point are requested, with the etag as revision.
                if (currentMailCount < PAGE_SIZE_INITIAL) {
                    response = commandFactory.getSimpleDownloadMessagesSyncCommand(account.getAccountUuid(),
                            mailFolder.getUid(),
                            PAGE_SIZE_INITIAL,
                            mailFolder.getEtag()).doCommand();
                } else {
                    response = commandFactory.getDownloadMessagesAfterWithRevisionSyncCommand(
                            account.getAccountUuid(),
                            mailFolder.getUid(),
                            syncPointMillis,
                            mailFolder.getEtag()).doCommand();
                }

                // saveEtag is true here, so a modified response updates the folder etag once its
                // changes are persisted.
                handleSyncResponse(account, mailFolder, response, syncPointMillis, true);
                int numberOfSyncedMail = mailRepository.getNumberOfSyncedMails(account.getAccountUuid(), folder);
                currentNumberOfMailsMap.put(folderId, numberOfSyncedMail);
            }
            // After an initial sync syncPointMillis is null, so any positive oldest-mail date from
            // the response becomes the first sync point.
            if (response != null) {
                saveSyncPoint(folder, syncPointMillis, response.getInternalDateFromOldestMailInResponse());
            }
            // Reached only when no exception was thrown, so the refresh is reported only for
            // successful syncs.
            problemTracker.folderRefreshed(mailFolder.getUid());
        } catch (Exception e) {
            syncException = e;
            syncFinished = false;
            mailSyncExceptionHandler.handleFolderSyncException(account.getAccountUuid(), syncException,
                    mailFolder.getPath(), "Folder sync failed");
        } finally {
            folderRepository.updateBaseFolderSyncState(new ImapFolder(folderId), syncFinished);
            // With a null exception nothing is tracked, since unwrapAndTrackSyncException ignores
            // null.
            unwrapAndTrackSyncException(MAILSYNC_INTERNAL_FAILURE, syncException, account.getAccountId());
        }
    }

    private Long findSyncPoint(final ImapFolder folder) {
        // Returns null for a folder that has no stored sync point yet, which isInitialSync treats
        // as a first sync.
        return folderRepository.getSyncPointDateInMillis(folder);
    }

    /**
     * The sync point only ever moves back in time, so a sync never shrinks the synced range. An
     * old value of 0 or null counts as unset and is always replaced. A new value of 0 or less is ignored.
     * For example, with an old value of 1000, a new value of 800 is stored and 1200 is dropped.
     */
    private void saveSyncPoint(final ImapFolder folder, final Long oldSyncPoint, final Long newSyncPoint) {
        if ((oldSyncPoint == null || oldSyncPoint == 0 || newSyncPoint < oldSyncPoint)
                && newSyncPoint > 0) {
            folderRepository.setSyncPointDate(folder, newSyncPoint);
        }
    }

    /**
     * Either condition alone forces a first-page download, for example an etag present but no sync
     * point.
     */
    private static boolean isInitialSync(MailFolder mailFolder, Long syncPointMillis) {
        return isEmpty(mailFolder.getEtag()) || syncPointMillis == null;
    }

    @Override
    public void loadMore(MailSyncAccount account, Folder folderData) {
        Folder.ImapFolder folder = (Folder.ImapFolder) folderData;
        MailFolder mailFolder = folderRepository.getMailFolder(folder);
        Long syncPoint = findSyncPoint(folder);
        Exception syncException = null;

        try {
            FolderNotFoundResponseHelper.verifyFolderMatchesAccount(crashManager, account, mailFolder, true);

            // saveEtag is false, so paging back never replaces the etag that incremental sync
            // relies on.
            RestMessagesHeadersListResponse response = commandFactory.getDownloadMessagesBeforeSyncCommand(
                    account.getAccountUuid(), mailFolder.getUid(), getPageSize(), syncPoint).doCommand();
            handleSyncResponse(account, mailFolder, response, syncPoint, false);
            int numberOfSyncedMail = mailRepository.getNumberOfSyncedMails(account.getAccountUuid(), folder);
            currentNumberOfMailsMap.put(folder.getFolderId(), numberOfSyncedMail);
        } catch (Exception e) {
            syncException = e;
            mailSyncExceptionHandler.handleFolderSyncException(account.getAccountUuid(), syncException,
                    mailFolder != null ? mailFolder.getPath() : folder.toString(), "Load more mails failed");
        } finally {
            // Runs whether or not the page was loaded, and it always passes false.
            folderRepository.updateBaseFolderSyncState(folder, false);
            unwrapAndTrackSyncException(MAILSYNC_LOAD_MORE_FAILURE, syncException, account.getAccountId());
        }
    }

    /**
     * Persists a sync response. When the response is not modified, it only deletes expired inbox
     * ads and downloads text bodies. A null response returns before any of that, including text
     * bodies and notifications.
     */
    private void handleSyncResponse(MailSyncAccount account,
            MailFolder folder,
            RestMessagesHeadersListResponse response,
            Long syncPoint, boolean saveEtag) throws CommandException {

        if (response == null) {
            return;
        }

        Account applicationAccount = preferences.getAccount(account.getAccountUuid());
        boolean isModified = response.isModified();
        ImapFolder imapFolder = folder.toImapFolder();

        inboxAdDeleter.deleteExpiredInboxAdsBlocking(applicationAccount, imapFolder);

        if (isModified) {
            // The server's full id set after the sync point feeds both the change set and the
            // missing-mail detection below.
            Set<String> allMessageIds = commandFactory.getGetMessagesAfterIdsSyncCommand(
                    account.getAccountUuid(), folder.getUid(), syncPoint, null).doCommand();

            SyncChangeSet changeSet = syncChangeSetCalculator.calculateChangeSetForFolder(account, imapFolder,
                    folder.getEtag(), response, allMessageIds);

            mailSyncModuleAdapter.retrieveInboxAdsOnSync(account.getAccountUuid());

            restMessageHeaderPersister.updateFolder(account.getAccountId(), account.getAccountUuid(), imapFolder,
                    changeSet.getMessagesToDelete(),
                    changeSet.getMessagesToUpdate(),
                    changeSet.getMessagesToInsert());

            Timber.d("Subsequent sync results: " + "toInsert: " + changeSet.getMessagesToInsert()
                    .size() + " toUpdate: " + changeSet.getMessagesToUpdate().size() + " toDelete: "
                    + changeSet.getMessagesToDelete().size());

            // Moves the sync point back to the oldest mail in this response; a newer date is
            // ignored by saveSyncPoint.
            saveSyncPoint(folder.toImapFolder(), syncPoint, response.getInternalDateFromOldestMailInResponse());

            // A non-empty folder whose change set has no inserts or updates triggers one full
            // re-run. The flag is cleared first so the nested run cannot recurse again, and this
            // call then carries on with missing mails and the etag.
            if (shouldRetrySync(folder, changeSet)) {
                Timber.d("Sync request returned no mails, but the count is not 0, restart initial sync");

                retrySync = false;
                syncFolderInternal(account, folder.getId());
            }

            // Mails the server lists but the device lacks; see detectMissingMails.
            List<String> missingMails = detectMissingMails(account, folder, allMessageIds);
            handleMissingMails(account, folder, missingMails, syncPoint);

            // The etag is written last, so an exception in any step above leaves the old etag in
            // place for the next sync.
            if (saveEtag) {
                folderRepository.updateFolderEtag(imapFolder, response.getEtag());
            }
        }
        // Text bodies are fetched even for unmodified responses; the notification still depends on
        // isModified.
        downloadMessagesTextBody(account.getAccountUuid(), account.getAccountId(), folder.getId());
        maybeShowNotification(applicationAccount, isModified);
    }

    /**
     * Uses the first local uid as the newest mail and finds its position in the server id set, in
     * that set's iteration order. Server ids before it are skipped, and local uids are subtracted
     * from the rest. Example: server [n1, n2, c, x, d] and local [c, d] give index 2, then [c, x,
     * d], and the result [x]. If that uid is absent (index -1) or first, the whole server set is
     * compared.
     */
    protected List<String> detectMissingMails(final MailSyncAccount account,
            final MailFolder folder,
            final Set<String> allMessageIds) {

        List<String> missingMails = new ArrayList<>();

        List<String> allMailUids = mailRepository.getRemoteMailUids(folder.toImapFolder(), account.getAccountId());

        // With either list empty nothing counts as missing, and the empty list is returned.
        if (!allMailUids.isEmpty() && !allMessageIds.isEmpty()) {
            int newestMailIndex = indexOf(allMessageIds, equalPredicate(allMailUids.iterator().next()));

            Collection<String> newMailsInFolder = subtract(newestMailIndex > 0
                    ? skippingIterable(allMessageIds, newestMailIndex)
                    : allMessageIds, allMailUids);

            missingMails = new ArrayList<>(newMailsInFolder);
        }

        return missingMails;
    }

    /**
     * Downloads at most 25 missing mails per pass. With 40 missing, the first 25 are fetched, and
     * the sync point may move back to the internal date of the 25th, if that mail is now stored
     * locally. The other 15 are left for later syncs.
     */
    protected void handleMissingMails(MailSyncAccount account, MailFolder folder,
            List<String> missingMails, Long syncPoint) {
        Timber.w("There are %s missing mails in the list of %s.", missingMails.size(), folder.getName());

        if (missingMails.size() > PAGE_SIZE_INITIAL) {

            List<String> missingMailsToDownload = missingMails.subList(0, PAGE_SIZE_INITIAL);
            downloadMissingMails(account, folder, missingMailsToDownload);

            String lastDownloadedUid = missingMailsToDownload.get(missingMailsToDownload.size() - 1);

            ImapFolder imapFolder = folder.toImapFolder();
            Mail lastDownloadedMail = mailRepository.getMail(
                    imapFolder,
                    lastDownloadedUid);

            if (lastDownloadedMail != null) {
                saveSyncPoint(imapFolder, syncPoint, lastDownloadedMail.getInternalDate());
            }
        } else if (!missingMails.isEmpty()) {
            downloadMissingMails(account, folder, missingMails);
        }
    }

    /**
     * Looks up the missing ids through one search query and inserts only the results whose folder
     * key the folder uid ends with. A CommandException is logged and tracked but not rethrown, so
     * the calling sync carries on.
     */
    protected void downloadMissingMails(final MailSyncAccount account, final MailFolder folder,
            final Collection<String> missingMails) {

        CompositeMailQueryRepresentation query = SearchByMailIdTermBuilder.generateCompositeMailQueryRepresentation(missingMails, SEARCH_LIMIT);

        try {
            final Map<String, List<RestMessageHeaderResponse>> completeByFolder = searchRequestExecutor
                    .searchForMessages(account.getAccountUuid(), query);

            for (Map.Entry<String, List<RestMessageHeaderResponse>> pair : completeByFolder.entrySet()) {
                if (folder.getUid().endsWith(pair.getKey())) {
                    Timber.e("Adding mails to folder");
                    restMessageHeaderPersister.insertMailsToFolder(
                            account.getAccountId(),
                            account.getAccountUuid(),
                            folder.toImapFolder(),
                            pair.getValue());

                    // The sync state is set to false after each batch of mails is inserted.
                    folderRepository.updateBaseFolderSyncState(folder.toImapFolder(), false);
                }
            }
        } catch (CommandException e) {
            Timber.e(e, "Search for missing mails failed");
            unwrapAndTrackSyncException(MAILSYNC_DOWNLOAD_MISSING_MAILS_FAILURE, e, account.getAccountId());
        }
    }


    private boolean shouldRetrySync(MailFolder mailFolder, SyncChangeSet changeSet) {
        // A retry needs a non-empty folder, no inserts, no updates and the flag still armed;
        // deletions alone do not prevent it.
        return !mailFolder.isEmpty() && changeSet.getMessagesToInsert()
                .isEmpty() && changeSet.getMessagesToUpdate().isEmpty() && retrySync;
    }

    private void downloadMessagesTextBody(final String accountUuid, final long accountId, final long folderId) {
        // A QueueException only prevents body previews; it is logged and the sync still counts as
        // successful.
        try {
            textBodyDownloader.download(accountUuid, accountId, new ImapFolder(folderId));
        } catch (QueueException e) {
            Timber.e(e, "Error while downloading body previews");
        }
    }

    private void maybeShowNotification(final Account account, final boolean isModified) {
        // Notifies only on changed data and only when the notification manager reports that an
        // update is needed.
        if (isModified && messageNotificationManager.isNotificationUpdateNecessary(account)) {
            messageNotificationManager.showNotificationAboutNewMailsIfEnabled(account);
        }
    }

    /**
     * With mails, this inserts them, stores the total count and etag, downloads text bodies and
     * may notify. An empty answer deletes every local mail of the folder and stores a count of 0
     * with the new etag. A null response changes nothing.
     */
    private void handleInitialSyncResponse(final MailSyncAccount account,
            final MailFolder folder,
            final RestMessagesHeadersListResponse response) {

        final long folderId = folder.getId();

        if (response != null) {
            Timber.d("Initial sync loaded " + response.getMails().size() + " mails.");
            if (response.hasMails()) {
                restMessageHeaderPersister.insertMailsToFolder(
                        account.getAccountId(),
                        account.getAccountUuid(),
                        folder.toImapFolder(),
                        response.getMails());

                folderRepository.updateFolderData(folder.toImapFolder(), response.getTotalCount(), response.getEtag());

                downloadMessagesTextBody(account.getAccountUuid(), account.getAccountId(), folderId);

                // The account is looked up by id here, whereas handleSyncResponse looks it up by
                // UUID.
                final Account applicationAccount = preferences.getAccount(account.getAccountId());
                maybeShowNotification(applicationAccount, true);
            } else {
                mailRepository.deleteAllMailsInFolder(folder.toImapFolder());
                folderRepository.updateFolderData(folder.toImapFolder(), 0, response.getEtag());
            }
        }
    }

    private int getPageSize() {
        return syncPreferences.isDebugOverrideEnabled() ? syncPreferences.getDebugPageSize() : PAGE_SIZE;
    }

    /**
     * Example: default 500 with 620 synced mails after loadMore gives 620; a folder with no
     * recorded count uses 0 and so keeps 500.
     */
    private int getMaximumNumberOfMailsToKeepInSync(long folderId) {
        int maximumNumberOfMails = syncPreferences.isDebugOverrideEnabled() ?
                syncPreferences.getDebugSyncPoint() : MAXIMUM_NUMBER_OF_MAILS_TO_KEEP_SYNCED;

        Integer currentNumberOfMails = currentNumberOfMailsMap.get(folderId);
        if (currentNumberOfMails == null) {
            currentNumberOfMails = 0;
        }

        return Math.max(maximumNumberOfMails, currentNumberOfMails);
    }

    /**
     * A CommandException with a cause is replaced by that cause, and then a RequestException by
     * its own cause, which can leave null so that nothing is tracked. IOExceptions are skipped. A
     * ResponseCodeException adds its message, as in "ResponseCodeException_" plus the message,
     * while other types report just the class name.
     */
    private void unwrapAndTrackSyncException(TrackerSection section, Throwable throwable, long accountId) {

        if (throwable instanceof CommandException && throwable.getCause() != null) {
            throwable = throwable.getCause();
        }

        if (throwable instanceof RequestException) {
            throwable = throwable.getCause();
        }

        if (throwable != null) {
            if (!(throwable instanceof IOException)) {
                String error = throwable instanceof ResponseCodeException ?
                        throwable.getClass().getSimpleName() + "_" + throwable.getMessage() :
                        throwable.getClass().getSimpleName();

                trackMailSyncError(section, error, accountId);
            }
        }
    }

    private void trackMailSyncError(TrackerSection section, String error, long accountId) {
        // Errors reach the tracker only when MAIL_SYNC_ERROR_TRACKING is enabled; otherwise they
        // are only logged as warnings.
        if (featureManager.isFeatureEnabled(FeatureEnum.MAIL_SYNC_ERROR_TRACKING)) {
            tracker.callTracker(accountId, section, "errtype=" + error);
        } else {
            Timber.w("Unreported mail sync error %s at %s", error, section);
        }
    }

}
