/*
 * WorkManager job that fetches in-app messages for every account in Preferences. It stores each
 * raw response body in the "pcl" shared preferences under the account's UUID. The bearer token
 * comes from MailCommunicatorProvider, and Enqueuer starts a run at once through enqueueWorkNow.
 */
package com.meltarix.portal.pcl

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.worker.enqueueWorkNow
import de.web.mobile.android.mail.R
import java.io.IOException
import okhttp3.Request
import timber.log.Timber

/**
 * Asks the in-app message (PCL) server for each signed-in account's messages and keeps them per
 * account; a failed request is tried again later.
 */
class RequestPCLWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val component = ComponentProvider.getApplicationComponent()
        val messages = applicationContext.getSharedPreferences(PCL_PREFERENCES, Context.MODE_PRIVATE)
        // Accounts are handled in order, and the first failure ends the run with a retry. On the
        // retry, accounts already saved in this run are fetched again.
        for (account in component.getPreferences().getAccounts()) {
            val request = Request.Builder()
                .url(applicationContext.getString(R.string.pcl_base_url) + "messages")
                .header("Authorization", "Bearer ${component.getMailCommunicatorProvider().accessToken(account.toAccountId())}")
                .build()
            try {
                component.getOkHttpClient().newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return Result.retry()
                    // apply writes asynchronously and overwrites the account's previous body with
                    // the text as received.
                    messages.edit().putString(account.uuid, response.body!!.string()).apply()
                }
            } catch (e: IOException) {
                Timber.w(e, "PCL request failed")
                return Result.retry()
            }
        }
        return Result.success()
    }

    class Enqueuer(private val context: Context) {
        fun enqueueNow() = enqueueWorkNow(context, RequestPCLWorker::class.java)
    }

    companion object {
        const val PCL_PREFERENCES = "pcl"
    }
}
