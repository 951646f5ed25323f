package com.meltarix.portal.android.onlinestorage.shares.picker

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.utils.FileUtils

/**
 * Starts the app the user picked to share with.
 */
object PickerItemActivityLauncher {

    /**
     * Sends the downloaded file to the picked app.
     */
    @JvmStatic
    fun launchActivityForFileExport(activity: Activity, componentName: ComponentName, resource: Resource, accountId: AccountId) {
        val uri = FileUtils.getContentUri(activity, FileUtils.getCacheFile(accountId, resource))
        activity.startActivity(
            Intent(Intent.ACTION_SEND)
                .setComponent(componentName)
                .setType(resource.mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }
}
