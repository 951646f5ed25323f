package com.meltarix.portal.android.onlinestorage.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import java.io.File

/**
 * Where downloaded resources are kept (the app's cache, per account and resource) and how other
 * apps get them.
 */
object FileUtils {

    @JvmStatic
    fun getCacheFile(accountId: AccountId, resource: Resource): File {
        // The path is cacheDir/onlinestorage/<account value>/<resource id>/<name>, e.g. account
        // "7" with resource "r1" named "a.pdf" gives .../onlinestorage/7/r1/a.pdf. Nothing is
        // created or checked here.
        val cacheDir = ComponentProvider.getApplicationComponent().context.cacheDir
        // Each resource id gets its own directory, so two resources with the same name don't share
        // a file.
        return File(File(cacheDir, "onlinestorage/" + accountId.value + "/" + resource.resourceId), resource.name)
    }

    /**
     * The downloaded file, null when it isn't on disk or no account is given.
     */
    @JvmStatic
    fun getFileForUri(accountId: AccountId?, resource: Resource): File? =
        accountId?.let { getCacheFile(it, resource) }?.takeIf { it.isFile }

    /**
     * Opens the downloaded file in the app that views its type.
     */
    @JvmStatic
    fun openResource(activity: Activity, accountId: AccountId, resource: Resource) {
        // startActivity throws ActivityNotFoundException when no app handles the type;
        // FileUtilsWrapper.deviceCanHandleFileType checks for one. The read grant lets the viewer
        // open the URI.
        activity.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(getContentUri(activity, getCacheFile(accountId, resource)), resource.mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    /**
     * Hands the downloaded file back to the app that asked for one.
     */
    @JvmStatic
    fun returnFile(activity: Activity, accountId: AccountId, resource: Resource) {
        val result = Intent()
            .setDataAndType(getContentUri(activity, getCacheFile(accountId, resource)), resource.mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The result is set before finish so it is delivered to the caller.
        activity.setResult(Activity.RESULT_OK, result)
        activity.finish()
    }

    /**
     * The authority must match the FileProvider declared for the app, and getUriForFile throws
     * IllegalArgumentException for a file outside that provider's paths.
     */
    @JvmStatic
    fun getContentUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".onlinestorage.files", file)
}
