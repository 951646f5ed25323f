/*
 * Queues uploads of content-URI sources into one parent folder through transferEach, one task per
 * source. Each task opens the source with the ContentResolver, uploads it, and then notifies
 * getUploadsUri so that observers refresh. A missing account becomes NOT_AUTHORIZED and an
 * unopenable source becomes RESOURCE_NOT_FOUND, and transferEach counts both as permanent
 * failures.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service

import android.content.Context
import android.net.Uri
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor
import com.meltarix.portal.android.onlinestorage.transfer.Source
import com.meltarix.portal.android.onlinestorage.transfer.notification.TransferNotification
import java.io.FileNotFoundException

/**
 * Uploads files into a folder; each finished upload changes [getUploadsUri], which the folder's
 * list watches.
 */
object BulkUploadEnqueuer {

    fun getUploadsUri(context: Context): Uri = Uri.parse("content://" + context.packageName + ".onlinestorage/uploads")

    /**
     * A file of the same name stays unless [overwrite]; then the upload fails.
     */
    fun startAsyncUpload(
        executor: CancellableExecutor,
        context: Context,
        parentResourceId: String,
        sources: List<Source>,
        overwrite: Boolean,
        accountId: AccountId,
        share: ExternalShareContextWithPin? = null,
    ) {
        // Looked up once, so every source of the batch uses the same account or all fail.
        val account = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.getAccount(accountId)
        val notification = TransferNotification(context, accountId, TransferNotification.UPLOAD_KEY)
        executor.transferEach(sources, notification, context.getString(R.string.cloud_transfer_uploads), Source::name) { source ->
            account ?: throw SmartDriveException(ErrorType.NOT_AUTHORIZED)
            // openInputStream throws FileNotFoundException when the URI can't be opened; mapping
            // it to a SmartDriveException lets transferEach count it instead of the task dying.
            val content = try {
                context.contentResolver.openInputStream(source.uri)!!
            } catch (e: FileNotFoundException) {
                throw SmartDriveException(ErrorType.RESOURCE_NOT_FOUND)
            }
            account.restFsClient.getSmartDriveCommunicator().upload(parentResourceId, source.name, content, overwrite, share)
            // Runs only after upload returns without throwing, so failed sources trigger no
            // refresh.
            context.contentResolver.notifyChange(getUploadsUri(context), null)
        }
    }
}
