package com.meltarix.portal.android.onlinestorage.mediabrowser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceBasic

/**
 * Shows a folder's media: the chosen one's name and where it stands among them.
 */
class MediaBrowserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val resources = intent.getParcelableArrayListExtra<ResourceBasic>(KEY_RESOURCES).orEmpty()
        // With no match, or no selected id, this is -1. The title is then null and the position
        // shown is 0.
        val selected = resources.indexOfFirst { it.resourceId == intent.getStringExtra(KEY_SELECTED_ID) }
        title = resources.getOrNull(selected)?.name
        // The position is one-based: the resource at index 2 of 5 shows 3 and 5.
        setContentView(TextView(this).apply { text = getString(R.string.cloud_media_position, selected + 1, resources.size) })
    }

    /**
     * Where the media browser was opened from.
     */
    enum class MediaLaunchSource {
        FILES,
    }

    companion object {
        const val KEY_RESOURCES = "MediaBrowserActivity.Resources"
        const val KEY_SELECTED_ID = "MediaBrowserActivity.SelectedId"

        /**
         * The browser shows names only, so the image size, the source and whether the media are of
         * someone else's share don't change it.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun showBrowserActivity(
            activity: Activity,
            cachedImageSize: Int,
            resources: List<ResourceBasic>,
            selectedResource: Resource,
            launchSource: MediaLaunchSource,
            isExternalShare: Boolean,
        ) {
            // Only the selected id travels with the intent, and the activity looks it up again in
            // the list. So selectedResource must be among resources to be found.
            activity.startActivity(
                Intent(activity, MediaBrowserActivity::class.java)
                    .putParcelableArrayListExtra(KEY_RESOURCES, ArrayList(resources))
                    .putExtra(KEY_SELECTED_ID, selectedResource.resourceId)
            )
        }
    }
}
