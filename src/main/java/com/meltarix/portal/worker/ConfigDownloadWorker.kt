package com.meltarix.portal.worker

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.commands.CocosCommandProvider
import com.meltarix.portal.commands.CocosConfigCommand
import com.meltarix.portal.injection.ComponentProvider

/**
 * Downloads one remote config document in the background; a failed download is tried again later.
 */
abstract class ConfigDownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    abstract fun command(provider: CocosCommandProvider): CocosConfigCommand<*>

    /**
     * Runs on WorkManager's background thread. False asks for a retry under the request's backoff,
     * with no limit on attempts here.
     */
    override fun doWork(): Result =
        if (command(ComponentProvider.getApplicationComponent().getCocosCommandProvider()).doCommand()) {
            Result.success()
        } else {
            Result.retry()
        }
}

/**
 * Starts [worker] now, in place of a run of the same worker still waiting.
 */
internal fun enqueueWorkNow(context: Context, worker: Class<out ListenableWorker>) {
    // The class name is the unique work name, so each worker class has at most one run queued.
    // REPLACE also cancels one still running.
    WorkManager.getInstance(context)
        .enqueueUniqueWork(worker.name, ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(worker))
}
