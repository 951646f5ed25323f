package com.meltarix.portal.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.meltarix.portal.commands.CocosCommandProvider

/**
 * Downloads the app's config document and hands it to the config blocks.
 */
class DownloadConfigWorker(context: Context, params: WorkerParameters) : ConfigDownloadWorker(context, params) {

    /**
     * Only the command differs. Running and retrying are in ConfigDownloadWorker.
     */
    override fun command(provider: CocosCommandProvider) = provider.getCocosConfigCommand()

    class Enqueuer(private val context: Context) {
        // Replaces any queued or running download of this document.
        fun enqueueNow() = enqueueWorkNow(context, DownloadConfigWorker::class.java)
    }
}
