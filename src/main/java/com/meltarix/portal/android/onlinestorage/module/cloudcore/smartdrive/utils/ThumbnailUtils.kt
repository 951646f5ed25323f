/*
 * Builds a thumbnail address for media resources by joining the configured base address, the
 * resource id and the size. No separator is inserted, so id "r1" and size 200 give the base
 * followed directly by "resources/r1/thumbnail?size=200".
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * Media have thumbnails, at the size asked for.
 */
object ThumbnailUtils {
    @JvmStatic
    fun buildThumbnailUrl(resource: Resource, size: Int): String? {
        // Non-media resources get null, so callers must handle a missing thumbnail.
        if (!resource.isMedia) return null
        val baseUrl = ComponentProvider.getApplicationComponent().context.getString(R.string.smartdrive_base_url)
        return baseUrl + "resources/" + resource.resourceId + "/thumbnail?size=" + size
    }
}
