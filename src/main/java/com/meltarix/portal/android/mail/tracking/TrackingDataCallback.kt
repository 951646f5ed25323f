package com.meltarix.portal.android.mail.tracking

/**
 * A list that tells the tracking data of the row at a position; null for a row without any.
 */
interface TrackingDataCallback {
    /**
     * A null result leaves that row out of tracking.
     */
    fun getTrackingData(position: Int): TrackingData?
}
