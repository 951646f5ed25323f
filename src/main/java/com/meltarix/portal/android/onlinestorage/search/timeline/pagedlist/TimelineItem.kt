/*
 * Models timeline rows as a closed set of variants, each exposing a millisecond timestamp;
 * resources derive theirs from creationMillis, while other rows store it directly.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

sealed class TimelineItem {

    abstract val timestamp: Long

    /**
     * Abstract equals and hashCode force each subclass to define them, which data classes do from
     * constructor properties.
     */
    abstract override fun equals(other: Any?): Boolean

    abstract override fun hashCode(): Int

    data class Resource(
        val resource: ResourceLight
    ) : TimelineItem() {

        override val timestamp: Long
            get() = resource.creationMillis
    }

    data class Section(
        override val timestamp: Long
    ) : TimelineItem()

    data class Placeholder(
        override val timestamp: Long
    ) : TimelineItem()

    /**
     * Footers with equal timestamps but different itemsCount values are unequal.
     */
    data class Footer(
        override val timestamp: Long,
        val itemsCount: Int
    ) : TimelineItem()
}
