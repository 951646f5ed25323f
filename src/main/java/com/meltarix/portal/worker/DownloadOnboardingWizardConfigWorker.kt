/*
 * Plugs the provider's onboarding wizard command into ConfigDownloadWorker: success when the
 * command returns true, a retry request otherwise.
 */
package com.meltarix.portal.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.meltarix.portal.commands.CocosCommandProvider

/**
 * Downloads the smart-inbox onboarding wizard's config document.
 */
class DownloadOnboardingWizardConfigWorker(context: Context, params: WorkerParameters) : ConfigDownloadWorker(context, params) {

    override fun command(provider: CocosCommandProvider) = provider.getOnboardingWizardConfigCommand()

    class Enqueuer(private val context: Context) {
        // The class name serves as unique work name, so enqueueing again replaces a run of this
        // worker still waiting.
        fun enqueueNow() = enqueueWorkNow(context, DownloadOnboardingWizardConfigWorker::class.java)
    }
}
