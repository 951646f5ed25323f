/*
 * Keeps mail drafts in sync between the local database, on-device body files and the remote mail
 * server. Remote meta info is pulled into draft rows, revisions and attachments, with previews and
 * bodies fetched per draft. Local edits are saved as new revisions and either get a failure sync
 * state at once or get an upload operation enqueued. The queued upload later calls uploadDraft,
 * whose response handlers set the revision's DraftSyncState and return SUCCESS, RETRY or FAILED.
 * Hiding, queued deletion and remote deletion go through the hidden state and the operation
 * enqueuer.
 */
package com.meltarix.portal.android.mail.draftsync

import android.database.sqlite.SQLiteException
import android.net.Uri

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.lib.LoginException
import com.meltarix.portal.android.mail.draftsync.conversion.RepresentationConverter
import com.meltarix.portal.android.mail.draftsync.dao.DraftAttachmentDao
import com.meltarix.portal.android.mail.draftsync.dao.DraftDao
import com.meltarix.portal.android.mail.draftsync.entities.Draft
import com.meltarix.portal.android.mail.draftsync.entities.DraftAttachment
import com.meltarix.portal.android.mail.draftsync.entities.HiddenState
import com.meltarix.portal.android.mail.draftsync.entities.Revision
import com.meltarix.portal.android.mail.draftsync.enums.DraftAttachmentSourceType.FORWARDED
import com.meltarix.portal.android.mail.draftsync.enums.DraftAttachmentSourceType.SMART_DRIVE
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState.AUTHORIZATION_ERROR
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState.DRAFT_TOO_BIG
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState.GENERIC_ERROR
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState.MAILBOX_QUOTA_EXCEEDED
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState.PENDING
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState.SYNCED
import com.meltarix.portal.android.mail.draftsync.exceptions.DraftSyncException
import com.meltarix.portal.android.mail.draftsync.file.DraftStorageHandler
import com.meltarix.portal.android.mail.draftsync.helper.DraftDbObserver
import com.meltarix.portal.android.mail.draftsync.helper.DraftSizeCalculator
import com.meltarix.portal.android.mail.draftsync.helper.hashStringWithSHA1
import com.meltarix.portal.android.mail.draftsync.network.Attachment
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationEnqueuer
import com.meltarix.portal.android.mail.draftsync.rest.DraftNetworkExecutor
import com.meltarix.portal.core.restmail.SmartDriveAttachmentException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map

import org.json.JSONException

import retrofit2.Response

import timber.log.Timber

/**
 * Holds no mutable state of its own: every read and write goes through the DAOs, the network
 * executor and the storage handler, so the result of a call depends only on what those
 * collaborators hold at that moment.
 */
class DraftRepo(
    private val draftNetworkExecutor: DraftNetworkExecutor,
    private val draftDao: DraftDao,
    private val draftAttachmentDao: DraftAttachmentDao,
    private val draftStorageHandler: DraftStorageHandler,
    private val representationConverter: RepresentationConverter,
    private val draftOperationEnqueuer: DraftOperationEnqueuer,
    private val moduleAdapter: DraftSyncModuleAdapter,
    private val draftSizeCalculator: DraftSizeCalculator
) {

    /**
     * Downloads the drafts meta info and syncs it into the DB
     */
    @Throws(DraftSyncException::class)
    fun downloadDrafts(accountId: Long) {
        // Fetches the whole meta-info listing. Only the account id is set; the other two arguments
        // are null and an empty list.
        val response = draftNetworkExecutor.downloadDraftsMetaInfo(accountId, null, emptyList())
        val localDrafts = draftDao.getAllDrafts(accountId)
        val remoteDrafts = response.mails
        // There are three paths. An empty local DB takes every remote draft. A modified response
        // is reconciled. An unmodified response with local drafts present changes nothing.
        if (localDrafts.isEmpty()) {
            moduleAdapter.addBreadCrumb("downloadDrafts - empty local db", emptyMap())
            insertDraftsToDb(remoteDrafts, accountId)
        } else if (response.isModified) {
            moduleAdapter.addBreadCrumb("downloadDrafts - response is modified", emptyMap())
            // Example: local uids {a, b} and remote {b, c}. Draft a is deleted, c is inserted, and
            // b gets its flagged and read values refreshed.
            val localUids = localDrafts.mapNotNull { it.uid }
            val remoteUids = remoteDrafts.mapNotNull { it.attributes.mailIdentifier }
            // These are local uids that no longer appear remotely, so the local copies are
            // removed.
            val remoteDraftsToRemove = localUids.minus(remoteUids)
            Timber.v("Drafts to remove from local: %s", remoteDraftsToRemove)
            draftDao.deleteDraftsByUid(remoteDraftsToRemove)
            val newRemoteDrafts = remoteDrafts.filter { it.attributes.mailIdentifier !in localUids }
            insertDraftsToDb(newRemoteDrafts, accountId)
            val existingRemoteDrafts = remoteDrafts.filter { it.attributes.mailIdentifier in localUids }
            val draftsToUpdate = existingRemoteDrafts.map {
                // The !! holds: localUids has no nulls, so a null mailIdentifier can never pass
                // the `in localUids` filter above.
                val draftToUpdate = draftDao.getDraftByUid(it.attributes.mailIdentifier!!)
                draftToUpdate?.flagged = it.attributes.isFlagged
                draftToUpdate?.read = it.attributes.isRead
                draftToUpdate
            }
            for (draft in draftsToUpdate) {
                Timber.v("Draft to update %s", draft)
            }
            // Only the flagged and read fields come from the server here. A uid whose row could
            // not be found again is null and is dropped before the update.
            val numberOfUpdatedDrafts = draftDao.updateDrafts(draftsToUpdate.filterNotNull())
            Timber.v("Number of updated drafts %s", numberOfUpdatedDrafts)
        }
    }

    /**
     * Tells the converter whether the revision has any stored attachments. The revision must
     * already have an id.
     */
    private fun toDraftRepresentation(draft: Draft, revision: Revision): DraftRepresentation {
        return representationConverter.convertToDraftRepresentation(draft, revision, draftAttachmentDao.getAttachmentsForRevision(revision.id!!).isNotEmpty())
    }

    /**
     * Only VISIBLE drafts are returned. A draft with no revision yet is skipped rather than
     * failing.
     */
    fun getDrafts(accountId: Long): List<DraftRepresentation> {
        val draftList = draftDao.getAllDraftsWithHiddenState(accountId, HiddenState.VISIBLE.ordinal)
        val draftRepresentations = mutableListOf<DraftRepresentation>()
        for (draft in draftList) {
            val revision = draftDao.getLatestRevision(draft.id!!)
            if (revision != null) {
                draftRepresentations.add(toDraftRepresentation(draft, revision))
            }
        }
        return draftRepresentations
    }

    /**
     * @return debounced Flow of the visible DraftRepresentations
     */
    @FlowPreview
    fun getDraftsFlow(accountId: Long): Flow<List<DraftRepresentation>> {
        // After each DB emission, waits 200 ms of quiet before mapping, so bursts of writes give
        // one list. The latest-revision lookups run inside the map for each emitted draft.
        return draftDao.getDraftsFlowWithHiddenState(accountId, HiddenState.VISIBLE.ordinal)
            .debounce(200)
            .map { drafts ->
                drafts.mapNotNull { draft ->
                    draftDao.getLatestRevision(draft.id!!)?.let { toDraftRepresentation(draft, it) }
                }
            }
    }

    fun setDraftItemHidden(draftIds: List<Long>, accountId: Long) {
        // The hidden state is stored as the enum ordinal, so reordering HiddenState would change
        // the meaning of stored rows.
        draftDao.updateDraftHiddenState(draftIds, HiddenState.UI_HIDDEN.ordinal, accountId)
    }

    fun setDraftItemNotHidden(draftIds: List<Long>, accountId: Long) {
        draftDao.updateDraftHiddenState(draftIds, HiddenState.VISIBLE.ordinal, accountId)
    }

    /**
     * Precondition: the draft must have at least one revision, or the !! below throws.
     */
    fun getDraft(draftId: Long): DraftWithAttachments {
        val draft = draftDao.getDraftById(draftId)
        val latestRevision = draftDao.getLatestRevision(draftId)!!
        val attachments =
            draftAttachmentDao.getAttachmentsForRevision(latestRevision.id!!)
        // Unlike toDraftRepresentation, this uses the converter overload without the
        // has-attachments flag. The attachments are returned separately instead.
        val draftRepresentation = representationConverter.convertToDraftRepresentation(draft, latestRevision)
        val attachmentRepresentations = representationConverter.convertToAttachmentRepresentations(attachments)
        return DraftWithAttachments(draftRepresentation, attachmentRepresentations)
    }

    @Throws(DraftSyncException::class)
    private fun insertDraftsToDb(remoteDrafts: List<MailMetaInfo>, accountId: Long) {
        // Each remote draft is inserted together with its revision and attachments, and then its
        // preview is downloaded. A DraftSyncException thrown part way stops the loop, while drafts
        // inserted earlier stay in the DB.
        for (draft in remoteDrafts) {
            val draftEntity = convertToDraftEntity(draft, accountId)
            val draftRevision = convertToRevisionEntity(draft)
            val attachmentList = draft.attachments.attachment.map { convertToDraftAttachmentEntity(it) }
            val insertedDraftId = draftDao.insertDraftWithAttachments(draftEntity, attachmentList, draftRevision)
            Timber.v("Draft %s inserted with Id %s", draft, insertedDraftId)
            Timber.v("Attachments to insert for draftId %s : %s", insertedDraftId, attachmentList)
            downloadDraftPreview(accountId, insertedDraftId)
        }
    }

    /**
     * Fetches the body only when the latest revision has no local body URI or the file it points
     * to is gone. Otherwise the existing file is reused.
     */
    @Throws(DraftSyncException::class)
    fun downloadDraftBody(accountId: Long, draftId: Long) {
        moduleAdapter.addBreadCrumb("downloadDraftBody", emptyMap())
        val lastRevision = draftDao.getLatestRevision(draftId)!!
        if (!lastRevision.hasLocalBodyUri() || !draftStorageHandler.doesFileExist(lastRevision.bodyUri)) {
            val mailUid = draftDao.getDraftById(draftId).uid
            // A draft without a remote uid has never been on the server, so there is nothing to
            // download.
            if (mailUid != null) {
                val mailBody = draftNetworkExecutor.downloadDraftBody(accountId, mailUid)
                if (mailBody != null) {
                    val uri = saveMailBodyToFileSystem(mailUid, mailBody)
                    // uri.EMPTY is only returned in case of any error so that  mailBodyUri is stored as an empty string.
                    updateBodyInDraftDataBase(mailUid, uri.toString())
                }
            }
        }
    }

    @Throws(DraftSyncException::class)
    private fun downloadDraftPreview(accountId: Long, draftId: Long) {
        // Called right after insert, so the draft is expected to have a latest revision.
        val draftRevision = draftDao.getLatestRevision(draftId)!!
        // The preview is downloaded at most once. Any non-null preview text, even an empty one,
        // stops further requests.
        if (draftRevision.previewText == null) {
            val mailUid = draftDao.getDraftById(draftId).uid
            if (mailUid != null) {
                val previewText = draftNetworkExecutor.downloadDraftPreviewText(accountId, mailUid)
                if (previewText != null) {
                    draftDao.updateDraftRevisionPreviewText(draftRevision.id!!, previewText)
                }
            }
        }
    }

    private fun saveMailBodyToFileSystem(mailUid: String, mailBody: InputStream): Uri {
        // Reads the whole body stream into memory before handing the bytes to the storage handler.
        val writingStatus = draftStorageHandler.writeBodyToFile(mailBody.readBytes())
        // A reported exception is checked first, so it wins even when success is also set. A
        // success without a URI and every failure path give Uri.EMPTY.
        if (writingStatus.exception != null) {
            Timber.e(writingStatus.exception, "Error saving the body of the draftId %s into the file system", mailUid)
        } else if (writingStatus.success) {
            return writingStatus.uri ?: Uri.EMPTY
        } else {
            Timber.w("Unsuccessful while saving the body of the draftId %s into the file system", mailUid)
        }
        return Uri.EMPTY
    }

    private fun updateBodyInDraftDataBase(draftUid: String, mailBodyUri: String) {
        // Finds the draft by remote uid, then writes the URI onto its latest revision only.
        // Nothing is written when either lookup fails.
        val draft = draftDao.getDraftByUid(draftUid)
        if (draft != null) {
            val revisionId = draftDao.getLatestRevisionIdForDraft(draft.id!!)
            if (revisionId != null) {
                draftDao.updateBodyUriForDraft(revisionId, mailBodyUri)
            }
            Timber.v("Draft body uri inserted for draft Id %s", draftUid)
        }
    }

    @Throws(SQLiteException::class)
    fun persistDraft(
        draftRepresentation: DraftRepresentation,
        attachmentRepresentations: List<AttachmentRepresentation>
    ): DraftRepresentation {
        // The breadcrumb records only whether attachments exist, as a string flag.
        moduleAdapter.addBreadCrumb(
            "persistDraft",
            mapOf(Pair("hasAttachments", attachmentRepresentations.isNotEmpty().toString()))
        )
        // Read before any insert, so it names the previous revision, which becomes the parent of
        // the new one.
        val parentRevisionId = draftDao.getLatestRevisionIdForDraft(draftRepresentation.draftId)
        val draftRevision = representationConverter.convertDraftRepresentationToRevision(
            draftRepresentation,
            parentRevisionId
        )
        val attachments = representationConverter.convertAttachmentRepresentations(attachmentRepresentations)
        // A positive draftId means the draft already exists: a new revision is added to it. Any
        // other value creates a new draft row.
        val draftId = if (draftRepresentation.draftId > 0) {
            // Only existing drafts merge attachment URIs and source types from the parent
            // revision. A new draft keeps its attachments as given.
            val updatedAttachmentsBeforeUpload = updateAttachmentsBeforeUpload(parentRevisionId, attachments)
            draftDao.insertNewRevisionForDraft(draftRepresentation.draftId, updatedAttachmentsBeforeUpload, draftRevision)
        } else {
            val draftEntity = representationConverter.convertDraftRepresentationToDraft(draftRepresentation)
            draftDao.insertDraftWithAttachments(draftEntity, attachments, draftRevision)
        }

        // Decide which draft state should be set before an upload is attempted
        val expectedDraftSyncState = draftSizeCalculator.getExpectedDraftSyncState(
            draftRepresentation.accountId,
            draftRevision,
            attachments
        )
        // Any state other than PENDING, for example a size or quota state, is written straight
        // onto the newest revision and no upload is enqueued.
        if (expectedDraftSyncState != PENDING) {
            // The latest revision id is read after the insert, so the state and the upload
            // operation refer to the revision just stored.
            val revisionIdForDraft = draftDao.getLatestRevisionIdForDraft(draftId)!!
            setDraftRevisionSyncState(revisionIdForDraft, expectedDraftSyncState)
        } else {
            draftOperationEnqueuer.enqueueUploadDraftOperation(
                draftRepresentation.accountId,
                draftId,
                draftDao.getLatestRevisionIdForDraft(draftId)!!
            )
        }
        // Returns the caller's representation with the real draft id, which matters for new drafts
        // whose incoming id was not positive.
        return draftRepresentation.copy(draftId = draftId)
    }

    /**
     * Takes over the attachment uri and draftSourceType of the attachments of the parent revision
     * that match a given attachment by name, content type and size.
     */
    private fun updateAttachmentsBeforeUpload(
        parentRevisionId: Long?,
        attachments: List<DraftAttachment>
    ): List<DraftAttachment> {
        // Attachments are matched by getUniqueHash, which is built from name, content type and
        // size. When two old attachments share those values, toMap keeps the last one.
        val oldAttachmentsMap = if (parentRevisionId != null) {
            draftAttachmentDao.getAttachmentsForRevision(parentRevisionId)
                .map { getUniqueHash(it) to it }
                .toMap()
        } else {
            emptyMap()
        }

        // An attachment with no match in the parent revision is returned unchanged.
        return attachments.map {
            val attachmentHash = getUniqueHash(it)
            if (oldAttachmentsMap.containsKey(attachmentHash)) {
                // Replace attachment uri and draftSourceType with the ones from db
                it.copy(
                    attachmentUri = oldAttachmentsMap[attachmentHash]?.attachmentUri,
                    draftSourceType = oldAttachmentsMap[attachmentHash]?.draftSourceType
                )
            } else {
                it
            }
        }
    }

    // todo add unit tests
    // todo refactor networking and database layer to move tested code out of network contracts
    @Throws(DraftSyncException::class, LoginException::class, SmartDriveAttachmentException::class)
    internal fun uploadDraft(accountId: Long, draftId: Long, revisionId: Long): UploadDraftResult {
        // This runs for an upload operation enqueued by persistDraft or by
        // recreateDraftUploadOperationsForPreviouslyUnsyncedDrafts.
        moduleAdapter.addBreadCrumb("uploadDraft", emptyMap())
        Timber.v("uploadDraft - Started: accountId %s, draftId %s, revisionId %s", accountId, draftId, revisionId)
        val draft = draftDao.getDraftById(draftId)
        val revision = draftDao.getRevisionById(revisionId)
        val attachments = draftAttachmentDao.getAttachmentsForRevision(revisionId)
        val draftRepresentation = representationConverter.convertToDraftRepresentation(draft, revision)
        // SmartDrive and forwarded attachment URIs are rewritten here before sending. Local
        // attachments keep the stored values.
        val attachmentRepresentations = createAttachmentRepresentationsForUpload(attachments, accountId)

        // A draft without a remote uid is created with uploadDraftRevision. One with a uid is
        // replaced on the server with replaceDraftRevision.
        if (draftRepresentation.uid.isNullOrEmpty()) {
            val response = draftNetworkExecutor.uploadDraftRevision(
                accountId,
                draftRepresentation,
                attachmentRepresentations
            )

            // Only 201 Created counts as success for either call. Any other code, including other
            // 2xx codes, goes to the error handler.
            return if (response.code() == HttpURLConnection.HTTP_CREATED) {
                handleUploadDraftSuccessResponse(response, draftId, attachments, revisionId, accountId)
            } else {
                Timber.e("uploadDraft - Failed: %s", response.code())
                handleUploadDraftErrorResponse(response, revisionId, draftRepresentation, draftId)
            }
        } else {
            val response =
                draftNetworkExecutor.replaceDraftRevision(accountId, draftRepresentation, attachmentRepresentations)

            return if (response.code() == HttpURLConnection.HTTP_CREATED) {
                handleUploadDraftSuccessResponse(response, draftId, attachments, revisionId, accountId)
            } else {
                Timber.e("uploadDraft - Failed: %s", response.code())
                handleUploadDraftErrorResponse(response, revisionId, draftRepresentation, draftId)
            }
        }
    }

    /**
     * Stores the remote uid from the Location header and updates the attachments, taken either from the
     * MailMetaInfo body or, if the body is none, from a separate draft headers request:
     *  - if there is no remote uid in the header, it returns UploadDraftResult.FAILED
     *  - otherwise it returns UploadDraftResult.SUCCESS
     */
    @Throws(DraftSyncException::class)
    private fun handleUploadDraftSuccessResponse(
        response: Response<*>,
        draftId: Long,
        attachments: List<DraftAttachment>,
        revisionId: Long,
        accountId: Long
    ): UploadDraftResult {
        // The new remote uid comes only from the Location header, not from the body.
        val location = response.headers()["Location"]
        if (location.isNullOrEmpty()) {
            Timber.w("uploadDraft - Failed with no remote UID in header, response code: %s", response.code())
            setDraftRevisionSyncState(revisionId, GENERIC_ERROR)
            return UploadDraftResult.FAILED
        }

        // Takes the last path segment. For example, a Location ending in /Mail/abc123 gives the
        // uid abc123.
        val remoteDraftId = location.split("/").last()
        draftDao.updateUidForDraft(draftId, remoteDraftId)
        if (attachments.isNotEmpty()) {
            // Prefers attachment data from a MailMetaInfo body. Otherwise it asks the server for
            // the draft headers. A failed headers request gives null, and the local attachments
            // are then left unchanged.
            val attachmentList = if (response.body() is MailMetaInfo) {
                (response.body() as MailMetaInfo).attachments.attachment
            } else {
                val draftHeadersResponse = draftNetworkExecutor.getDraftHeaders(accountId, remoteDraftId)
                if (draftHeadersResponse.isSuccessful) {
                    // A successful headers response without a body or attachments gives an empty
                    // list. This deletes the local attachments and inserts none.
                    draftHeadersResponse.body()?.attachments?.attachment ?: listOf()
                } else {
                    null
                }
            }
            if (attachmentList != null) {
                updateLocalDraftAttachments(attachments, revisionId, attachmentList)
                // Runs after the local rows are replaced, but it uses the in-memory old attachment
                // list, so the old URIs are still available for keying the outbox.
                updateOutboxAttachments(attachments, revisionId, attachmentList)
            }
        }

        // Asks the DAO to clean the draft's revisions relative to the uploaded revisionId. The
        // count of deleted rows is only logged.
        val numberOfDeletedRows = draftDao.cleanRevisionsForDraft(revisionId, draftId)
        Timber.d("uploadDraft - Deleted $numberOfDeletedRows for draft with id $draftId")

        // SYNCED is set only after the uid, attachments and revisions have been updated.
        setDraftRevisionSyncState(revisionId, SYNCED)
        return UploadDraftResult.SUCCESS
    }

    /**
     * Depending on the error code, it returns UploadDraftResult.FAILED or UploadDraftResult.RETRY
     * and sets the corresponding DraftSyncState
     */
    private fun handleUploadDraftErrorResponse(
        response: Response<*>,
        revisionId: Long,
        draftRepresentation: DraftRepresentation,
        draftId: Long
    ): UploadDraftResult {
        // RETRY is returned only for a 404 on a draft that has a uid and for codes of 500 and
        // above. Every other path returns FAILED.
        return when (response.code()) {
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                setDraftRevisionSyncState(revisionId, AUTHORIZATION_ERROR)
                UploadDraftResult.FAILED
            }
            HttpURLConnection.HTTP_NOT_FOUND -> {
                // With no uid, the 404 came from creating the draft, so there is no stale remote
                // copy to drop.
                if (draftRepresentation.uid.isNullOrEmpty()) {
                    setDraftRevisionSyncState(revisionId, GENERIC_ERROR)
                    UploadDraftResult.FAILED
                } else {
                    /*
                     * Clear the UID for the draftId so the next upload creates a new remote draft
                     * and set the sync state to PENDING
                     */
                    draftDao.updateUidForDraft(draftId, "")
                    setDraftRevisionSyncState(revisionId, PENDING)
                    UploadDraftResult.RETRY
                }
            }
            HttpURLConnection.HTTP_CONFLICT -> {
                // The conflict reason comes from the X-UI-Enhanced-Status header. Unknown or
                // missing values give GENERIC_ERROR.
                val syncState = when (response.headers()["X-UI-Enhanced-Status"]) {
                    "QUOTA_EXCEEDED" -> MAILBOX_QUOTA_EXCEEDED
                    "MAIL_SIZE_LIMIT_EXCEEDED" -> DRAFT_TOO_BIG
                    else -> GENERIC_ERROR
                }
                setDraftRevisionSyncState(revisionId, syncState)
                UploadDraftResult.FAILED
            }
            in HttpURLConnection.HTTP_INTERNAL_ERROR..Integer.MAX_VALUE -> {
                setDraftRevisionSyncState(revisionId, PENDING)
                UploadDraftResult.RETRY
            }
            else -> {
                setDraftRevisionSyncState(revisionId, GENERIC_ERROR)
                UploadDraftResult.FAILED
            }
        }
    }

    /**
     * Deletes the attachments of given revision and saves the new ones,
     * received by backend response.
     */
    private fun updateLocalDraftAttachments(
        attachments: List<DraftAttachment>,
        revisionId: Long,
        updatedAttachmentsList: List<Attachment>
    ) {
        // Deletes the old attachment entities before inserting the server's versions, which are
        // bound to the same revisionId.
        val draftAttachmentCnt = draftAttachmentDao.deleteAttachments(attachments)
        Timber.d("uploadDraft - Deleted $draftAttachmentCnt for revision with id $revisionId")
        val draftAttachmentList = updatedAttachmentsList.map { convertToDraftAttachmentEntity(it, revisionId) }
        draftAttachmentDao.insertAttachments(draftAttachmentList)
    }

    /**
     * For SmartDrive attachments the download Uri requested from SmartDrive is used, instead of the stored Uri.
     */
    @Throws(SmartDriveAttachmentException::class)
    private fun createAttachmentRepresentationsForUpload(
        attachments: List<DraftAttachment>,
        accountId: Long
    ): List<AttachmentRepresentation> {
        // The representations are changed in place and then collected into a new list.
        val attachmentRepresentations = representationConverter.convertToAttachmentRepresentations(attachments)
        val mappedAttachmentRepresentations = mutableListOf<AttachmentRepresentation>()
        attachmentRepresentations.forEach {
            // The SmartDrive URI is reduced to host plus path, and the stored value is replaced by
            // the download URI returned for it. A blank URI is left unchanged.
            if (it.draftSourceType == SMART_DRIVE && !it.attachmentUri.isNullOrBlank()) {
                val attachmentUrl = URI.create(requireNotNull(it.attachmentUri))
                it.attachmentUri = moduleAdapter.requestSmartDriveAttachmentDownloadUri(
                    accountId,
                    attachmentUrl.host + attachmentUrl.path
                )
            } else if (it.draftSourceType == FORWARDED) {
                // is a forwarded attachment, keep only host and path of the attachmentUri
                val forwardedAttachmentUrlString = it.attachmentUri
                if (!forwardedAttachmentUrlString.isNullOrBlank()) {
                    val forwardedAttachmentUri = URI.create(forwardedAttachmentUrlString)
                    // For example, a URI with host h and path /p/q becomes h/p/q. A URI without a
                    // host keeps only its path.
                    it.attachmentUri = (forwardedAttachmentUri.host ?: "") + forwardedAttachmentUri.path
                }
            }
            mappedAttachmentRepresentations.add(it)
        }
        return mappedAttachmentRepresentations
    }

    /**
     * Passes the new attachment representations, keyed by the previous attachment uri, to the outbox
     * to replace the corresponding outbox entries.
     */
    private fun updateOutboxAttachments(
        attachments: List<DraftAttachment>,
        revisionId: Long,
        updatedAttachmentsList: List<Attachment>
    ) {
        // Builds the same entities that updateLocalDraftAttachments inserted, so the outbox
        // receives matching representations.
        val draftAttachmentList = updatedAttachmentsList.map { convertToDraftAttachmentEntity(it, revisionId) }

        val attachmentUriToRepresentationTuples = draftAttachmentList.mapNotNull { draftAttachment ->
            val uniqueHash = getUniqueHash(draftAttachment)
            // Pairs each server attachment with an old one of the same name, content type and
            // size. The old attachment's URI is the map key, and the new one's URI is used when
            // there is no match.
            val oldDraftAttachment = attachments.firstOrNull { getUniqueHash(it) == uniqueHash }
            val attachmentUri = oldDraftAttachment?.attachmentUri ?: draftAttachment.attachmentUri
            // Attachments without any URI are dropped. If two entries share a key, toMap keeps the
            // last.
            attachmentUri?.let { it to representationConverter.convertToAttachmentRepresentation(draftAttachment) }
        }

        moduleAdapter.updateOutboxAttachments(attachmentUriToRepresentationTuples.toMap())
    }

    private fun getUniqueHash(draftAttachment: DraftAttachment): String {
        // The fields are concatenated without a separator before SHA-1 hashing, so different
        // splits of the same text give the same hash.
        return "${draftAttachment.name}${draftAttachment.contentType}${draftAttachment.size}".hashStringWithSHA1()
    }

    internal fun setDraftRevisionSyncState(revisionId: Long, draftSyncState: DraftSyncState) {
        // The state is written onto the revision, not the draft. The draft's visible state comes
        // from its latest revision.
        draftDao.updateSyncState(revisionId, draftSyncState)
    }

    /**
     * Recreates the upload draft operation for the drafts of the account that previously failed to sync
     * because of size, quota or authorization, if their expected sync state is pending again.
     */
    fun recreateDraftUploadOperationsForPreviouslyUnsyncedDrafts(accountId: Long) {
        // Only visible drafts that have a latest revision are considered, since getDrafts skips
        // all others.
        getDrafts(accountId)
            .filter {
                it.draftSyncState == DRAFT_TOO_BIG ||
                    it.draftSyncState == MAILBOX_QUOTA_EXCEEDED ||
                    it.draftSyncState == AUTHORIZATION_ERROR
            }
            .forEach {
                val revision = draftDao.getLatestRevision(it.draftId)!!
                val revisionAttachments = draftAttachmentDao.getAttachmentsForRevision(revision.id!!)
                // The expected state is computed again from current values, so a draft is
                // re-enqueued only if its size or quota check now gives PENDING.
                if (draftSizeCalculator.getExpectedDraftSyncState(accountId, revision, revisionAttachments)
                    == PENDING
                ) {
                    draftOperationEnqueuer.enqueueUploadDraftOperation(
                        it.accountId,
                        it.draftId,
                        revision.id!!
                    )
                }
            }
    }

    @Throws(DraftSyncException::class)
    fun executeDeleteDraft(draftMailIds: List<Long>, accountId: Long) {
        moduleAdapter.addBreadCrumb("executeDeleteDraft", emptyMap())
        Timber.v("executeDeleteDraft for account id %s and ids %s", accountId, draftMailIds)
        val draftMailRemoteIds = mutableListOf<String>()
        // Drafts without a remote uid are deleted locally right away. The others are collected as
        // relative "../../Mail/<uid>" paths for one server request.
        draftMailIds.forEach { draftMailId ->
            val mailUid = draftDao.getDraftById(draftMailId).uid
            if (mailUid != null) {
                draftMailRemoteIds.add("../../Mail/" + mailUid)
            } else {
                draftDao.deleteDraftById(draftMailId)
            }
        }
        Timber.v("executeDeleteDraft for account id %s and draftMailRemoteIds %s", accountId, draftMailRemoteIds)
        try {
            if (draftMailRemoteIds.isNotEmpty()) {
                // The third argument is passed as true.
                val response = draftNetworkExecutor.deleteDrafts(accountId, draftMailRemoteIds, true)
                // Only a 200 with a body is accepted. The body is parsed as a JSON object, and its
                // keys are used as uids to delete locally.
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    if (response.body() != null) {
                        val codeToMailUuidsMap: Map<String, Any> = ObjectMapper().readValue(
                            response.body()!!.byteStream(),
                            object : TypeReference<Map<String, Any>>() {}
                        )
                        draftDao.deleteDraftsByUid(codeToMailUuidsMap.keys.toList())
                    }
                } else {
                    // Any other response throws. In that case the remotely known drafts stay in
                    // the local DB.
                    throw DraftSyncException("Failed to delete mails", Throwable())
                }
            } else {
                Timber.w("No remote drafts deleted, since no UUIDs could be found.")
            }
        } catch (e: JSONException) {
            throw DraftSyncException("Failed to move mails to thrash", e)
        } catch (e: IOException) {
            throw DraftSyncException("IO Exception", e)
        }
    }

    /**
     * Marks the drafts hidden in the UI as queued for delete and enqueues their deletion.
     */
    fun deleteHiddenDrafts(accountId: Long) {
        // Only drafts currently UI_HIDDEN are selected.
        val hiddenDraftIds = draftDao.getAllDraftsWithHiddenState(accountId, HiddenState.UI_HIDDEN.ordinal).mapNotNull { it.id }

        if (hiddenDraftIds.isNotEmpty()) {
            // The state moves to QUEUE_FOR_DELETE before enqueueing, so a repeated call does not
            // pick up the same drafts again.
            draftDao.updateDraftHiddenState(hiddenDraftIds, HiddenState.QUEUE_FOR_DELETE.ordinal, accountId)
            draftOperationEnqueuer.enqueueDeleteDraftOperation(accountId, hiddenDraftIds)
        }
    }

    fun getDraftUpdatesDisposable(draftDbObserver: DraftDbObserver): Disposable {
        // The caller owns the returned Disposable and must dispose it. Both callbacks run on the
        // Android main thread.
        return draftDao.getDraftUpdates()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(draftDbObserver::onDraftUpdate, draftDbObserver::onDraftUpdateError)
    }

    /**
     * Returns the attachment representations with attachment uri and draftSourceType taken over
     * from the matching attachments of the latest stored revision of the draft.
     */
    fun getUpdatedDraftAttachments(
        draftRepresentation: DraftRepresentation,
        attachmentRepresentations: List<AttachmentRepresentation>
    ): List<AttachmentRepresentation> {
        // Does the same merge as persistDraft, but writes nothing and returns the result as
        // representations.
        val parentRevisionId = draftDao.getLatestRevisionIdForDraft(draftRepresentation.draftId)
        val attachments = representationConverter.convertAttachmentRepresentations(attachmentRepresentations)
        val updatedAttachmentsBeforeUpload = updateAttachmentsBeforeUpload(parentRevisionId, attachments)
        return representationConverter.convertToAttachmentRepresentations(updatedAttachmentsBeforeUpload)
    }

    /**
     * RETRY tells the caller the same revision can be uploaded again. FAILED means a non-PENDING
     * sync state has already been stored.
     */
    enum class UploadDraftResult {
        SUCCESS, RETRY, FAILED
    }
}
