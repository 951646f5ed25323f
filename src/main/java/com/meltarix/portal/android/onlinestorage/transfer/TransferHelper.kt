/*
 * Starts bulk downloads and uploads by passing the items, the cancellable executor and an account
 * id to BulkDownloadEnqueuer or BulkUploadEnqueuer, then sends a monitoring event through
 * CloudAppMonProxy. Each entry point checks for an empty collection first; when it is empty, only
 * a warning is logged, and nothing is enqueued or reported. The account id comes from the account
 * manager's selected account, and the !! throws if none is selected. The upload methods also let
 * callers pass their own id.
 */
package com.meltarix.portal.android.onlinestorage.transfer

import android.content.Context

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.appmon.AppMonEvents
import com.meltarix.portal.android.onlinestorage.appmon.CloudAppMonProxy
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkDownloadEnqueuer
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkUploadEnqueuer

import dagger.Reusable

import timber.log.Timber

@Reusable
class TransferHelper(
    private val context: Context,
    private val cancellableExecutor: CancellableExecutor,
    private val accountManager: OnlineStorageAccountManager,
    private val cloudAppMonProxy: CloudAppMonProxy
) {

    fun startDownload(items: Collection<Resource>) {
        if (items.isNotEmpty()) {
            // This is read only after the empty check, so an empty list never reaches this !!
            // assertion.
            val accountId = accountManager.selectedAccountId!!
            BulkDownloadEnqueuer.startAsyncDownload(cancellableExecutor, items, accountId)
            cloudAppMonProxy.sendEvent(AppMonEvents.START_DOWNLOAD_FROM_SHARED_FOLDER)
        } else {
            Timber.w("Trying to start download with empty list of resources")
        }
    }

    /**
     * This follows the same flow as startDownload, but also forwards the external share context
     * and pin to the enqueuer.
     */
    fun startDownloadOfExternalResource(items: Collection<Resource>, shareContextAndPin: ExternalShareContextWithPin) {
        if (items.isNotEmpty()) {
            val accountId = accountManager.selectedAccountId!!
            BulkDownloadEnqueuer.startAsyncDownloadOfExternalShare(cancellableExecutor, items, accountId, shareContextAndPin)
            cloudAppMonProxy.sendEvent(AppMonEvents.START_DOWNLOAD_FROM_SHARED_FOLDER)
        } else {
            Timber.w("Trying to start download with empty list of resources")
        }
    }

    fun startManualUploadIntoSharedFolder(
        items: List<Source>,
        parentResourceId: String,
        shareContextAndPin: ExternalShareContextWithPin,
        accountId: AccountId = accountManager.selectedAccountId!!
    ) {
        if (items.isNotEmpty()) {
            BulkUploadEnqueuer.startAsyncUpload(cancellableExecutor, context, parentResourceId, items, false, accountId, shareContextAndPin)
            cloudAppMonProxy.sendEvent(AppMonEvents.START_MANUAL_UPLOAD_INTO_SHARED_FOLDER)
        } else {
            Timber.w("Trying to start upload with empty list of resources")
        }
    }

    fun startManualUpload(items: List<Source>, parentResourceId: String, accountId: AccountId = accountManager.selectedAccountId!!) {
        if (items.isNotEmpty()) {
            BulkUploadEnqueuer.startAsyncUpload(cancellableExecutor, context, parentResourceId, items, false, accountId)
            cloudAppMonProxy.sendEvent(AppMonEvents.START_MANUAL_UPLOAD_INTO_SHARED_FOLDER)
        } else {
            Timber.w("Trying to start upload with empty list of resources")
        }
    }
}
