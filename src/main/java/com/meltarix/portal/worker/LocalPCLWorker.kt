package com.meltarix.portal.worker

import android.content.ContentResolver
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.android.pcl.local.LocalPclIdProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.pcl.PCLDisplayFilter
import com.meltarix.portal.pcl.local.AccountSyncDisabledIdProvider
import com.meltarix.portal.pcl.local.GenericDisplayFilterProvider
import com.meltarix.portal.pcl.local.NotificationsDisabledIdProvider

/**
 * Keeps each account's local in-app messages (PCL) up to date: one while the device's automatic
 * sync is off, one while the app's notifications are off.
 */
class LocalPCLWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // Both conditions are read once, so every account is given the same device state.
        val isSyncDisabled = !ContentResolver.getMasterSyncAutomatically()
        val areNotificationsDisabled = !NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
        // Each run rewrites both ids for every account, so a condition that no longer holds
        // removes its message.
        ComponentProvider.getApplicationComponent().getPreferences().getAccounts().forEach {
            updateLocalPcls(
                applicationContext,
                it.uuid,
                mapOf(AccountSyncDisabledIdProvider(it.uuid) to isSyncDisabled, NotificationsDisabledIdProvider(it.uuid) to areNotificationsDisabled),
            )
        }
        // Always success, so nothing here is retried.
        return Result.success()
    }

    class Enqueuer(private val context: Context) {
        fun enqueueNow() = enqueueWorkNow(context, LocalPCLWorker::class.java)
    }
}

/**
 * Keeps the account's local PCL ids whose condition holds, each with its display filter (the
 * account) as JSON, and drops the others.
 */
internal fun updateLocalPcls(context: Context, accountUuid: String, pcls: Map<LocalPclIdProvider, Boolean>) {
    // Every raised id of the account stores this same JSON.
    val displayFilterJson = GenericDisplayFilterProvider(PCLDisplayFilter(accountUuid)).displayFilterJson
    val editor = context.getSharedPreferences(LOCAL_PCL_PREFERENCES, Context.MODE_PRIVATE).edit()
    // True stores the id and false removes it. Removing an absent key changes nothing.
    pcls.forEach { (provider, isRaised) ->
        if (isRaised) editor.putString(provider.localPclId, displayFilterJson) else editor.remove(provider.localPclId)
    }
    // apply writes to disk in the background, but readers in this process see the change at once.
    editor.apply()
}

/**
 * Renaming it leaves the ids stored in the old file behind.
 */
const val LOCAL_PCL_PREFERENCES = "local_pcl"
