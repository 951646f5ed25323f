package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

/**
 * A resource as the timeline places it: by the time it was created.
 */
data class ResourceLight(val resourceId: String, val creationMillis: Long)
