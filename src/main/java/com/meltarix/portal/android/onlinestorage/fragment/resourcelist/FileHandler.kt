/*
 * Starts resource downloads for the selected online storage account and reports whether a resource
 * already has a local file. downloadResourceWithFragment hands the download to DownloadService
 * with a cache file. It then shows a DownloadProgressDialogFragment for that same file, passing on
 * the file mode and the optional target component.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.content.ComponentName

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.fragment.DownloadProgressDialogFragment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.service.DownloadService
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import com.meltarix.portal.android.onlinestorage.utils.FileUtils

import java.io.File

class FileHandler(private val onlineStorageAccountManager: OnlineStorageAccountManager) {

    fun isAlreadyDownloaded(resource: Resource): Boolean {
        // A resource counts as downloaded when FileUtils returns a file for it under the selected
        // account.
        return FileUtils.getFileForUri(onlineStorageAccountManager.selectedAccountId, resource) != null
    }

    /**
     * JvmOverloads generates Java overloads for the defaulted parameters. parentResourceId
     * defaults to the resource's own parent.
     */
    @JvmOverloads
    fun downloadResourceWithFragment(
        activity: FragmentActivity,
        resource: Resource,
        parentResourceId: String = resource.parentResourceId,
        fileMode: FileMode,
        componentName: ComponentName? = null
    ) {
        // Without a selected account, no download starts and no dialog is shown.
        val accountId = onlineStorageAccountManager.selectedAccountId ?: return
        val saveFile = FileUtils.getCacheFile(accountId, resource)
        DownloadService.startAsyncDownload(activity, saveFile, accountId, resource, parentResourceId)
        // The dialog gets the same cache file that the service was asked to write.
        showProgressDialogFragment(activity.supportFragmentManager, saveFile, resource, componentName, fileMode)
    }

    private fun showProgressDialogFragment(
        fragmentManager: FragmentManager,
        fileToOpen: File,
        resource: Resource,
        componentName: ComponentName? = null,
        fileMode: FileMode
    ) {
        val dialogFragment = DownloadProgressDialogFragment.newInstance(
            resource.name,
            fileToOpen,
            resource,
            componentName,
            fileMode
        )
        dialogFragment.show(fragmentManager, "DownloadProgressDialogFragment")
    }
}
