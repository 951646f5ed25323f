/*
 * Plugs the provider's trusted-dialog command into ConfigDownloadWorker, which answers success
 * when the command returns true and retry otherwise.
 */
package com.meltarix.portal.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.meltarix.portal.commands.CocosCommandProvider

/**
 * Downloads the trusted-dialog config document.
 */
class DownloadTrustedDialogConfigWorker(context: Context, params: WorkerParameters) : ConfigDownloadWorker(context, params) {

    override fun command(provider: CocosCommandProvider) = provider.getTrustedDialogConfigCommand()

    class Enqueuer(private val context: Context) {
        // Enqueued with REPLACE under the class name, so a pending run of this worker gives way to
        // this one.
        fun enqueueNow() = enqueueWorkNow(context, DownloadTrustedDialogConfigWorker::class.java)
    }
}
