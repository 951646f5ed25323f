/*
 * Plugs the provider's FAQ command into ConfigDownloadWorker, which answers success when the
 * command returns true and asks for a retry otherwise.
 */
package com.meltarix.portal.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.meltarix.portal.commands.CocosCommandProvider

/**
 * Downloads the FAQ document into the FAQ table.
 */
class DownloadFAQConfigWorker(context: Context, params: WorkerParameters) : ConfigDownloadWorker(context, params) {

    override fun command(provider: CocosCommandProvider) = provider.getFAQConfigCommand()

    class Enqueuer(private val context: Context) {
        // The class name is the unique work name, so a run of this worker still queued is
        // replaced.
        fun enqueueNow() = enqueueWorkNow(context, DownloadFAQConfigWorker::class.java)
    }
}
