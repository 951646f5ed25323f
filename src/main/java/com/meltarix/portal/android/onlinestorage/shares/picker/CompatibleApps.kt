package com.meltarix.portal.android.onlinestorage.shares.picker

import android.content.Context
import android.content.Intent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * The apps on the device that take a shared link (text) or a file of the resource's type.
 */
class CompatibleApps(private val context: Context) {

    fun forLink(): List<PickerItem> = appsFor("text/plain")

    /**
     * Without a MIME type the apps for generic binary data are asked.
     */
    fun forBinary(resource: Resource): List<PickerItem> = appsFor(resource.mimeType ?: "application/octet-stream")

    /**
     * Flags 0 also match activities without the default category. This app's own activities are
     * left out.
     */
    private fun appsFor(mimeType: String): List<PickerItem> {
        val packageManager = context.packageManager
        return packageManager.queryIntentActivities(Intent(Intent.ACTION_SEND).setType(mimeType), 0)
            .filter { it.activityInfo.packageName != context.packageName }
            .map { PickerItem.AppItem(it.activityInfo.packageName, it.activityInfo.name, it.loadLabel(packageManager).toString()) }
    }
}
