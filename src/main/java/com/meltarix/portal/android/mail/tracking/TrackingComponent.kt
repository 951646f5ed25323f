package com.meltarix.portal.android.mail.tracking

/**
 * What the tracking module hands to other modules.
 */
class TrackingComponent(
    val reachTracker: ReachTracker,
    val tracker: Tracker,
)
