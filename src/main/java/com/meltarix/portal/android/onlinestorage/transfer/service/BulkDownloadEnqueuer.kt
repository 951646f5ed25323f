/*
 * Queues downloads of resources on a CancellableExecutor, one task per resource, each writing into
 * the app's external Downloads folder under the resource's name. Both entry points go through
 * startAsyncDownloadOfExternalShare, which looks up the account once and hands transferEach a
 * lambda that does the actual download. transferEach keeps one NotificationData for the whole
 * batch; each task reads it, raises one count and writes back a copy, so every task starts from
 * the counts the tasks before it left.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service

import android.os.Environment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor
import com.meltarix.portal.android.onlinestorage.transfer.notification.NotificationData
import com.meltarix.portal.android.onlinestorage.transfer.notification.TransferNotification
import java.io.File
import timber.log.Timber

/**
 * Downloads resources into the app's Downloads folder.
 */
object BulkDownloadEnqueuer {

    /**
     * A plain account download has no share context, so null is passed.
     */
    fun startAsyncDownload(executor: CancellableExecutor, items: Collection<Resource>, accountId: AccountId) =
        startAsyncDownloadOfExternalShare(executor, items, accountId, null)

    fun startAsyncDownloadOfExternalShare(
        executor: CancellableExecutor,
        items: Collection<Resource>,
        accountId: AccountId,
        share: ExternalShareContextWithPin?,
    ) {
        val context = ComponentProvider.getApplicationComponent().context
        val account = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.getAccount(accountId)
        // getExternalFilesDir returns null when shared storage isn't available; the !! then throws
        // here, before any task is queued.
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        // One notification keyed by account and DOWNLOAD_KEY serves every item of this batch.
        val notification = TransferNotification(context, accountId, TransferNotification.DOWNLOAD_KEY)
        executor.transferEach(items, notification, context.getString(R.string.cloud_transfer_downloads), Resource::getName) { resource ->
            account ?: throw SmartDriveException(ErrorType.NOT_AUTHORIZED)
            // A missing account only fails inside each task, as NOT_AUTHORIZED, which transferEach
            // counts as a permanent failure.
            account.restFsClient.getSmartDriveCommunicator().download(resource.resourceId, File(folder, resource.name), share)
        }
    }
}

/**
 * Runs [transfer] for each item, one after the other, with the notification of what is left; a
 * network failure counts as temporary, any other as permanent.
 */
internal fun <T> CancellableExecutor.transferEach(
    items: Collection<T>,
    notification: TransferNotification,
    destination: String,
    name: (T) -> String,
    transfer: (T) -> Unit,
) {
    // The total is fixed at queue time, e.g. 3 for three items, whatever happens to them later.
    var data = NotificationData(destination, items.size)
    // This only queues one task per item; the transfers run when the executor runs them.
    items.forEach { item ->
        execute {
            // Shown before the transfer, so the notification names the item in progress.
            notification.show(data, name(item))
            data = try {
                transfer(item)
                data.copy(successfullyFinishedCount = data.successfullyFinishedCount + 1)
            } catch (e: SmartDriveException) {
                Timber.w(e, "Could not transfer %s", name(item))
                // A network error is counted as temporary and everything else as permanent, e.g.
                // NOT_AUTHORIZED goes to permanentlyFailedCount.
                if (e.errorType == ErrorType.GENERAL_NETWORK_CONNECTION_ERROR) {
                    data.copy(temporarilyFailedCount = data.temporarilyFailedCount + 1)
                } else {
                    data.copy(permanentlyFailedCount = data.permanentlyFailedCount + 1)
                }
            }
            // Shown again with the raised count, so the last task's call leaves the final tally on
            // screen.
            notification.show(data, name(item))
        }
    }
}
