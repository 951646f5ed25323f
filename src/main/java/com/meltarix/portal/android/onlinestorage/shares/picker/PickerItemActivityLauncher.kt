/*
 * Starts the app the user picked, with an explicit ACTION_SEND intent. It sends either a link as
 * plain text, or a cached account file exposed through a content URI.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.utils.FileUtils

/**
 * Starts the app the user picked to share with.
 */
object PickerItemActivityLauncher {

    @JvmStatic
    fun launchActivityForSharingLink(context: Context, appItem: PickerItem.AppItem, shareText: String) {
        // Setting the component opens the chosen activity directly, without a chooser.
        context.startActivity(
            Intent(Intent.ACTION_SEND)
                .setComponent(ComponentName(appItem.packageName, appItem.className))
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, shareText)
        )
    }

    /**
     * Sends the downloaded file to the picked app.
     */
    @JvmStatic
    fun launchActivityForFileExport(context: Context, componentName: ComponentName, resource: Resource, accountId: AccountId) {
        // The path is recomputed from account and resource, the same cache file
        // DownloadServiceLauncher downloads to. So the download must be complete before this runs.
        val uri = FileUtils.getContentUri(context, FileUtils.getCacheFile(accountId, resource))
        // The read grant lets the receiving app open the content URI.
        context.startActivity(
            Intent(Intent.ACTION_SEND)
                .setComponent(componentName)
                .setType(resource.mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }
}
