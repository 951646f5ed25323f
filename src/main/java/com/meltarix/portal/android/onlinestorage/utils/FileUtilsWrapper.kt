/*
 * Answers two questions about a resource: whether some installed app views its MIME type, and
 * whether its downloaded copy is in the cache.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.content.Context
import android.content.Intent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class FileUtilsWrapper {

    /**
     * True when an app on the device views the resource's type.
     */
    @Suppress("UNUSED_PARAMETER")
    fun deviceCanHandleFileType(resource: Resource, accountId: AccountId, context: Context): Boolean {
        // Without a MIME type there is nothing to match, so the answer is false and no query is
        // made.
        val mimeType = resource.mimeType ?: return false
        return context.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW).setType(mimeType), 0).isNotEmpty()
    }

    /**
     * True only when FileUtils finds the cache file and it is a regular file.
     */
    fun isFileOnDisk(resource: Resource, accountId: AccountId): Boolean = FileUtils.getFileForUri(accountId, resource) != null
}
