/*
 * Schedules draft uploads and deletions as WorkManager one-time jobs that run only while the
 * network is connected. Ids travel through the work input data. The nested workers read those ids
 * back and call the draft repository reached through DraftSyncModule. Uploads are unique per
 * draft, so a later revision's job replaces a queued one. Deletions queue independently. Each
 * worker maps the repository outcome, or a DraftSyncException, to a WorkManager result.
 */
package com.meltarix.portal.android.mail.draftsync.operationqueue

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.meltarix.portal.android.mail.draftsync.DraftRepo.UploadDraftResult
import com.meltarix.portal.android.mail.draftsync.DraftSyncModule
import com.meltarix.portal.android.mail.draftsync.exceptions.DraftSyncException
import timber.log.Timber

/**
 * Queues the drafts' uploads and deletions on WorkManager, run when the network is there; a
 * draft's newer upload replaces the one still queued.
 */
class DraftOperationEnqueuer(private val context: Context) {

    fun enqueueUploadDraftOperation(accountId: Long, draftId: Long, revisionId: Long) {
        val request = OneTimeWorkRequest.Builder(UploadDraftWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(workDataOf(KEY_ACCOUNT_ID to accountId, KEY_DRAFT_ID to draftId, KEY_REVISION_ID to revisionId))
            .build()
        // The unique name is the prefix plus the draft id, for example "draftsync.upload.42".
        // REPLACE cancels any pending or running job under that name and queues this one, so draft
        // 42 uploads only its newest revision.
        WorkManager.getInstance(context).enqueueUniqueWork("$UPLOAD_WORK$draftId", ExistingWorkPolicy.REPLACE, request)
    }

    fun enqueueDeleteDraftOperation(accountId: Long, draftIds: List<Long>) {
        val request = OneTimeWorkRequest.Builder(DeleteDraftWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(workDataOf(KEY_ACCOUNT_ID to accountId, KEY_DRAFT_IDS to draftIds.toLongArray()))
            .build()
        // This is a plain enqueue, so each deletion batch is its own job, and two calls for the
        // same drafts both run.
        WorkManager.getInstance(context).enqueue(request)
    }

    /**
     * Uploads the revision: retried later where DraftRepo says so or the call could not be made.
     */
    class UploadDraftWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        /**
         * A missing id reads back as 0 through getLong's default. A DraftSyncException means the
         * call could not be made, so the job retries with WorkManager's backoff. Any other
         * exception fails the job for good.
         */
        override fun doWork(): Result = try {
            when (
                DraftSyncModule.draftSyncComponent.draftRepo.uploadDraft(
                    inputData.getLong(KEY_ACCOUNT_ID, 0),
                    inputData.getLong(KEY_DRAFT_ID, 0),
                    inputData.getLong(KEY_REVISION_ID, 0),
                )
            ) {
                UploadDraftResult.SUCCESS -> Result.success()
                // RETRY leaves rescheduling to WorkManager, and FAILED ends the job without
                // further attempts.
                UploadDraftResult.RETRY -> Result.retry()
                UploadDraftResult.FAILED -> Result.failure()
            }
        } catch (e: DraftSyncException) {
            Timber.w(e, "uploadDraft")
            Result.retry()
        } catch (e: Exception) {
            Timber.e(e, "uploadDraft")
            Result.failure()
        }
    }

    class DeleteDraftWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork(): Result = try {
            // A missing array becomes an empty list rather than an error. Only DraftSyncException
            // is caught here, so other exceptions propagate out of doWork to WorkManager.
            val draftIds = inputData.getLongArray(KEY_DRAFT_IDS)?.toList().orEmpty()
            DraftSyncModule.draftSyncComponent.draftRepo.executeDeleteDraft(draftIds, inputData.getLong(KEY_ACCOUNT_ID, 0))
            Result.success()
        } catch (e: DraftSyncException) {
            Timber.w(e, "executeDeleteDraft")
            Result.retry()
        }
    }

    /**
     * The enqueue methods and the workers share these keys, so a value written under one name must
     * be read under the same name.
     */
    private companion object {
        const val UPLOAD_WORK = "draftsync.upload."
        const val KEY_ACCOUNT_ID = "accountId"
        const val KEY_DRAFT_ID = "draftId"
        const val KEY_REVISION_ID = "revisionId"
        const val KEY_DRAFT_IDS = "draftIds"
    }
}
