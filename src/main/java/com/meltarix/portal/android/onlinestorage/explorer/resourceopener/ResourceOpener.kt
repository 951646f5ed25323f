/*
 * Carries out an OpenResourceState on screen: handle dispatches on the concrete state and hands
 * its fields to a launcher, a dialog fragment or the snackbar. It keeps no state beyond the
 * snackbar helper and the tracker, so the caller supplies the activity, fragment manager and view
 * on each call. Each state uses only the arguments it needs.
 */
package com.meltarix.portal.android.onlinestorage.explorer.resourceopener

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.onlinestorage.fragment.DownloadProgressDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.MalwareInfoDialogFragment
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.shares.picker.PickerItemActivityLauncher
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.utils.FileUtils
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar

class ResourceOpener(
    private val cloudSnackBar: CloudSnackbar,
    private val tracker: Tracker
) {

    /**
     * cachedImageSize and mediaLaunchSource are used only for LaunchMediaBrowser, fragmentManager
     * only for the two dialog states, and snackBarParentView only for Message states; the other
     * states ignore them.
     */
    fun handle(
        state: OpenResourceState,
        activity: Activity,
        cachedImageSize: Int,
        mediaLaunchSource: MediaBrowserActivity.MediaLaunchSource,
        fragmentManager: FragmentManager,
        snackBarParentView: View
    ) {
        when (state) {
            is OpenResourceState.LaunchMediaBrowser -> {
                showBrowserActivity(
                    activity,
                    cachedImageSize,
                    state,
                    mediaLaunchSource
                )
            }
            is OpenResourceState.LaunchExternalActivity -> {
                FileUtils.openResource(
                    activity,
                    state.accountId,
                    state.selectedResource
                )
                // Only this branch records a tracking event. The decider's onEvent also posts
                // LaunchExternalActivity after a view-mode download finishes, so opening a freshly
                // downloaded file is tracked here as well.
                tracker.callTracker(TrackerSection.ACTION_FILE_OPEN)
            }
            is OpenResourceState.LaunchShareIntent -> {
                launchActivityForFileExport(activity, state)
            }
            is OpenResourceState.ProgressDialog -> {
                showProgressDialog(state, fragmentManager)
            }
            is OpenResourceState.ReturnFile -> {
                FileUtils.returnFile(activity, state.accountId, state.selectedResource)
            }
            is OpenResourceState.Message -> {
                // One branch covers all four Message objects, because each one carries its own
                // string resource.
                cloudSnackBar.show(snackBarParentView, state.stringRes)
            }
            is OpenResourceState.MalwareDialog -> {
                showMalwareDialog(fragmentManager, state)
            }
        }
    }

    private fun showMalwareDialog(
        fragmentManager: FragmentManager,
        malwareDialog: OpenResourceState.MalwareDialog
    ) {
        // The fragment receives the whole MalwareDialog state, so the resource and the source
        // screen travel with it; the tag names the fragment in the manager.
        MalwareInfoDialogFragment.newInstance(malwareDialog).show(fragmentManager, "MalwareInfoDialogFragment")
    }

    private fun showProgressDialog(
        downloadOnEvent: OpenResourceState.ProgressDialog,
        fragmentManager: FragmentManager
    ) {
        val progressDialog = DownloadProgressDialogFragment
            .newInstance(
                downloadOnEvent.resource.name,
                downloadOnEvent.fileToDownloadTo,
                downloadOnEvent.resource,
                downloadOnEvent.componentName,
                downloadOnEvent.fileMode
            )
        progressDialog.show(fragmentManager, "DownloadProgressDialogFragment")
    }

    /**
     * Handles LaunchShareIntent, which ResourceOpenerDecider produces only after a download in
     * share mode finishes.
     */
    private fun launchActivityForFileExport(activity: Activity, shareOnState: OpenResourceState.LaunchShareIntent) {
         PickerItemActivityLauncher.launchActivityForFileExport(
             activity,
             shareOnState.componentName,
             shareOnState.selectedResource,
             shareOnState.accountId
         )
    }

    /**
     * The decider sets isExternalShare when the open came from the external-shares screen.
     */
    private fun showBrowserActivity(
        activity: Activity,
        cachedImageSize: Int,
        browserState: OpenResourceState.LaunchMediaBrowser,
        launchSource: MediaBrowserActivity.MediaLaunchSource
    ) {
        MediaBrowserActivity.showBrowserActivity(
            activity,
            cachedImageSize,
            browserState.resources,
            browserState.selectedResource,
            launchSource,
            browserState.isExternalShare
        )
    }
}
