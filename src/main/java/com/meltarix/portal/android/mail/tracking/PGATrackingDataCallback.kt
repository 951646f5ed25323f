package com.meltarix.portal.android.mail.tracking

/**
 * A list that tells the promotion (PGA) data of the mail at a position; null for a row without
 * any.
 */
interface PGATrackingDataCallback {
    /**
     * Null for a row without promotion data; callers must skip tracking for it.
     */
    fun getPGATrackingData(position: Int): TrackingData.PGAMailData?
}
