/*
 * Describes, as one closed set of outcomes, what should happen when the user opens a resource.
 * ResourceOpenerDecider builds one of these states and posts it, and ResourceOpener turns it into
 * a snackbar, a dialog or an activity launch. Each subclass carries only the data its handler
 * needs, such as the account and resource to open or the file a download writes to.
 */
package com.meltarix.portal.android.onlinestorage.explorer.resourceopener

import android.content.ComponentName
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceBasic
import com.meltarix.portal.android.onlinestorage.tracking.FileOpenScreen
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import java.io.File

sealed class OpenResourceState {

    /**
     * Each message is a singleton holding the string resource id that ResourceOpener shows in a
     * snackbar.
     */
    sealed class Message(val stringRes: Int) : OpenResourceState() {
        object UnsupportedBySystem : Message(R.string.cloud_error_open_file_unsupported_by_system)
        object FolderDoesntExist : Message(R.string.cloud_error_open_folder)
        object NoInternet : Message(R.string.alert_text_connection_unsuccessful)
        object CanNotDownload : Message(R.string.cloud_error_can_not_download)
    }

    class MalwareDialog(
        val selectedResource: Resource,
        val source: FileOpenScreen
    ) : OpenResourceState()

    class ReturnFile(
        val selectedResource: Resource,
        val accountId: AccountId
    ) : OpenResourceState()

    class LaunchExternalActivity(
        val selectedResource: Resource,
        val accountId: AccountId
    ) : OpenResourceState()

    class LaunchMediaBrowser(
        val resources: List<ResourceBasic>,
        val selectedResource: Resource,
        val isExternalShare: Boolean
    ) : OpenResourceState()

    class LaunchShareIntent(
        val selectedResource: Resource,
        val componentName: ComponentName,
        val accountId: AccountId
        ) : OpenResourceState()

    /**
     * Built when the file must be downloaded first; componentName is null unless a component was
     * passed to handleResource.
     */
    class ProgressDialog(
        val resource: Resource,
        val fileToDownloadTo: File,
        val fileMode: FileMode,
        val componentName: ComponentName?
    ) : OpenResourceState()
}
