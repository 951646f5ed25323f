/*
 * For every saved account, sets or clears that account's storage-quota local PCL through
 * updateLocalPcls, raising it when the mailbox quota has no free space left.
 */
package com.meltarix.portal.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.pcl.local.StorageQuotaPclIdProvider

/**
 * Keeps each account's local in-app message (PCL) about its full mailbox up to date.
 */
class StorageQuotaLocalPclWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // One map entry per account: a free space of 0 or below stores the id with its display
        // filter, and a free space of 1 or more removes it.
        ComponentProvider.getApplicationComponent().getPreferences().getAccounts().forEach { updateLocalPcls(applicationContext, it.uuid, mapOf(StorageQuotaPclIdProvider(it.uuid) to (it.mailaccountQuota.freeSpace <= 0))) }
        return Result.success()
    }

    class Scheduler(private val context: Context) {
        fun scheduleNow() = enqueueWorkNow(context, StorageQuotaLocalPclWorker::class.java)
    }
}
