package com.meltarix.portal.android.onlinestorage.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.utils.FileUtils
import java.io.File
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * Downloads a resource of the account to a file, one intent after the other, and posts the
 * [DownloadResult] as a sticky event, so that a progress dialog that comes later still gets it.
 */
@Suppress("DEPRECATION")
class DownloadService : IntentService("DownloadService") {

    /**
     * Set by the injection in onCreate, before any intent is handled.
     */
    lateinit var onlineStorageAccountManager: OnlineStorageAccountManager

    override fun onCreate() {
        super.onCreate()
        ComponentProvider.getApplicationComponent().inject(this)
    }

    /**
     * Intents run one after the other on the service's worker thread.
     */
    @Deprecated("IntentService")
    override fun onHandleIntent(intent: Intent?) {
        // Without a file extra nothing is done and no result is posted.
        val file = File(intent?.getStringExtra(KEY_FILE) ?: return)
        val accountId = intent.getParcelableExtra<AccountId>(KEY_ACCOUNT_ID)!!
        val resource = intent.getParcelableExtra<Resource>(KEY_RESOURCE)!!
        // A null error type means the download succeeded.
        val errorType = try {
            // An account that is not found is reported like a failed authorization.
            val account = onlineStorageAccountManager.getAccount(accountId) ?: throw SmartDriveException(ErrorType.NOT_AUTHORIZED)
            // A file handed straight to the companion's starter has had no folder made for it.
            file.parentFile?.mkdirs()
            account.restFsClient.getSmartDriveCommunicator().download(resource.resourceId, file)
            null
        } catch (e: SmartDriveException) {
            Timber.w(e, "Could not download %s", resource.resourceId)
            e.errorType
        }
        // A sticky event stays posted and replaces the previous DownloadResult, so a subscriber
        // that registers later still gets it.
        EventBus.getDefault().postSticky(DownloadResult(file, errorType))
    }

    /**
     * The download to [file] ended, with [errorType] when it failed.
     */
    data class DownloadResult(val file: File, val errorType: ErrorType?)

    /**
     * Starts the download into the account's cache.
     */
    class DownloadServiceLauncher {
        /**
         * The file the resource is downloaded to, null when its folder can't be made.
         */
        fun startAsyncDownload(context: Context, accountId: AccountId, resource: Resource, parentResourceId: String): File? {
            val file = FileUtils.getCacheFile(accountId, resource)
            // A null parent or a folder that can't be made gives null, and no service is started.
            if (file.parentFile?.let { it.isDirectory || it.mkdirs() } != true) {
                return null
            }
            startAsyncDownload(context, file, accountId, resource, parentResourceId)
            return file
        }
    }

    companion object {
        private const val KEY_FILE = "DownloadService.File"
        private const val KEY_ACCOUNT_ID = "DownloadService.AccountId"
        private const val KEY_RESOURCE = "DownloadService.Resource"

        /**
         * The resource is downloaded by its id, whichever folder it was opened from.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun startAsyncDownload(context: Context, file: File, accountId: AccountId, resource: Resource, parentResourceId: String) {
            // Resource and account go as parcelables; the file goes only as its path.
            context.startService(
                Intent(context, DownloadService::class.java)
                    .putExtra(KEY_FILE, file.path)
                    .putExtra(KEY_ACCOUNT_ID, accountId)
                    .putExtra(KEY_RESOURCE, resource)
            )
        }
    }
}
