/*
 * Decides how a clicked resource should be opened and publishes the decision as an
 * OpenResourceState through the openState LiveData. handleResource runs determineState, which may
 * start a background download through downloadFile and then answer with a ProgressDialog state.
 * When the download finishes, an EventBus DownloadFinishedEvent reaches onEvent, which posts the
 * follow-up state on the same LiveData. openState must be read before any download completes,
 * because that getter is what registers this object for those events.
 */
package com.meltarix.portal.android.onlinestorage.explorer.resourceopener

import android.content.ComponentName
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.fragment.DownloadProgressDialogFragment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceBasic
import com.meltarix.portal.android.onlinestorage.service.DownloadService
import com.meltarix.portal.android.onlinestorage.tracking.FileOpenScreen
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import com.meltarix.portal.android.onlinestorage.utils.FileUtilsWrapper
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils
import com.meltarix.portal.android.onlinestorage.utils.ResourceHelperWrapper
import com.meltarix.portal.android.onlinestorage.utils.viewmodel.Event
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResourceOpenerDecider(
    val appContext: Context,
    val networkUtils: NetworkUtils,
    val onlineStorageAccountManager: OnlineStorageAccountManager,
    private val fileUtil: FileUtilsWrapper,
    private val resourceHelper: ResourceHelperWrapper,
    private val downloadServiceLauncher: DownloadService.DownloadServiceLauncher
) {
    /**
     * Written with postValue, so it can be set from any thread. If several values are posted
     * before the main thread runs, observers see only the last one.
     */
    private val openResource = MutableLiveData<Event<OpenResourceState>>()

    // Subscribes to download events the first time the state is requested
    val openState: LiveData<Event<OpenResourceState>>
        get() {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            return openResource
        }

    /**
     * The accountId default reads the selected account with !!, so leaving it out while no account
     * is selected throws. bypassMalwareDialog defaults to true, so a flagged resource opens
     * normally unless the caller passes false.
     */
    fun handleResource(
        resource: Resource,
        resources: List<ResourceBasic>,
        accountId: AccountId = onlineStorageAccountManager.selectedAccountId!!,
        parentResourceId: String,
        fileMode: FileMode = FileMode.MODE_VIEW,
        bypassMalwareDialog: Boolean = true,
        componentName: ComponentName? = null,
        fileOpenScreen: FileOpenScreen
    ) {
        openResource.postValue(Event(
            determineState(
                resource,
                resources,
                accountId,
                parentResourceId,
                fileMode,
                bypassMalwareDialog,
                componentName,
                fileOpenScreen
            )
        ))
    }

    private fun determineState(
        selectedResource: Resource,
        resources: List<ResourceBasic>,
        accountId: AccountId,
        parentResourceId: String,
        mode: FileMode,
        overrideMalwareDialog: Boolean,
        clickedComponent: ComponentName?,
        fileOpenScreen: FileOpenScreen
    ): OpenResourceState {
        // Only MODE_VIEW and MODE_TARGET_FILE are accepted here; any other mode, including
        // MODE_SHARE, which onEvent does handle, throws IllegalArgumentException.
        return when (mode) {
            FileMode.MODE_VIEW -> {
                // Branch order matters. The malware check comes first, so a flagged photo with the
                // bypass set to false gives MalwareDialog rather than the media browser. Media
                // also goes to the browser before any check for an external app.
                when {
                    selectedResource.malware != null && !overrideMalwareDialog -> {
                        OpenResourceState.MalwareDialog(selectedResource, fileOpenScreen)
                    }
                    selectedResource.isMedia -> {
                        val isExternalShare = fileOpenScreen == FileOpenScreen.EXTERNAL_SHARES
                        OpenResourceState.LaunchMediaBrowser(resources, selectedResource, isExternalShare)
                    }
                    // If some installed app can open the file, it is launched directly when it is
                    // already on disk for this account; otherwise it is downloaded first.
                    fileUtil.deviceCanHandleFileType(selectedResource, accountId, appContext) -> {
                        if (fileUtil.isFileOnDisk(selectedResource, accountId)) {
                            OpenResourceState.LaunchExternalActivity(selectedResource, accountId)
                        } else {
                            downloadFile(accountId, selectedResource, parentResourceId, mode, clickedComponent)
                        }
                    }
                    // Reached only when no app handles the type. A temporary folder reports
                    // FolderDoesntExist, and everything else reports UnsupportedBySystem.
                    selectedResource.isContainer && resourceHelper.isTempResource(selectedResource.resourceId)-> {
                        OpenResourceState.Message.FolderDoesntExist
                    }
                    else -> OpenResourceState.Message.UnsupportedBySystem
                }
            }
            FileMode.MODE_TARGET_FILE -> {
                // Picking a file to return skips the malware, media and app checks; the file is
                // returned from disk or downloaded.
                if (fileUtil.isFileOnDisk(selectedResource, accountId)) {
                    OpenResourceState.ReturnFile(selectedResource, accountId)
                } else {
                    downloadFile(accountId, selectedResource, parentResourceId, mode, clickedComponent)
                }
            }
            else -> throw IllegalArgumentException("We dont handle such filemode: $mode")
        }
    }

    private fun downloadFile(
        accountId: AccountId,
        resourceToDownload: Resource,
        parentResourceId: String,
        mode: FileMode,
        clickedComponent: ComponentName?
    ): OpenResourceState {
        // Without a network connection, no download is started and NoInternet is returned. A null
        // file from the launcher means the download could not start, which gives CanNotDownload.
        return when {
            networkUtils.hasActiveNetworkConnection() -> {
                val fileToDownloadTo = downloadServiceLauncher.startAsyncDownload(
                    appContext,
                    accountId,
                    resourceToDownload,
                    parentResourceId
                )
                if (fileToDownloadTo == null) {
                    OpenResourceState.Message.CanNotDownload
                } else {
                    // Keeps the original mode and the clicked component alongside the target file,
                    // so ResourceOpener can pass them to the progress fragment.
                    OpenResourceState.ProgressDialog(
                        resourceToDownload,
                        fileToDownloadTo,
                        mode,
                        clickedComponent
                    )
                }
            }
            else -> {
                OpenResourceState.Message.NoInternet
            }
        }
    }

    /**
     * Runs on the main thread, and an event without a resource posts nothing. Every follow-up
     * state uses the currently selected account rather than the accountId passed to
     * handleResource, and that account must be non-null or !! throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DownloadProgressDialogFragment.DownloadFinishedEvent) {
        val resource = event.resource
        val mode = event.fileMode
        if (resource != null) {
            val downloadState: OpenResourceState = when (mode) {
                FileMode.MODE_TARGET_FILE -> OpenResourceState.ReturnFile(
                    resource,
                    onlineStorageAccountManager.selectedAccountId!!
                )
                FileMode.MODE_VIEW -> OpenResourceState.LaunchExternalActivity(
                    event.resource,
                    onlineStorageAccountManager.selectedAccountId!!
                )
                FileMode.MODE_SHARE -> OpenResourceState.LaunchShareIntent(
                    event.resource,
                    event.componentName,
                    onlineStorageAccountManager.selectedAccountId!!
                )
                else -> throw IllegalArgumentException("mode not supported")
            }
            openResource.postValue(Event(downloadState))
        }
    }

}
