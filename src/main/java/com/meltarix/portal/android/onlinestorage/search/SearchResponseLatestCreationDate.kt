/*
 * The three outcomes of a latest-creation-date search, each with an optional eTag: a hit with its
 * newest resource and hit count, an empty result, or not modified.
 */
package com.meltarix.portal.android.onlinestorage.search

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

sealed class SearchResponseLatestCreationDate {
    /**
     * Nullable in every case, so callers must handle a missing tag.
     */
    abstract val eTag: String?

    class TimelineResponse(
        override val eTag: String?,
        val newestResource: Resource,
        val hitCount: Int
    ) : SearchResponseLatestCreationDate()

    class EmptyResponse(
        override val eTag: String?
    ) : SearchResponseLatestCreationDate()

    class NotModifiedResponse(
        override val eTag: String?
    ) : SearchResponseLatestCreationDate()
}
