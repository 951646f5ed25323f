package com.meltarix.portal.android.mail.tracking

/**
 * The reach measurement: its pixel URL and the measuring id of the app.
 */
class ReachTracker(
    val reachTrackingUrl: String,
    val agofId: String,
)
