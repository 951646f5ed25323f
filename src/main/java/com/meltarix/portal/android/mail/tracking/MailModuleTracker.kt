package com.meltarix.portal.android.mail.tracking

import android.content.Context

/**
 * The mail tab's pixels: section pixels, and the reach (index) pixel, counted once while the mail
 * tab's main fragment lives.
 */
class MailModuleTracker(
    private val tracker: Tracker,
    private val reachTracker: ReachTracker,
) {
    private var indexPixelSent = false

    /**
     * Repeated calls send one pixel until [onMainFragmentDestroyed] clears the flag. The flag is
     * set before sending, so a failed pixel is not sent again.
     */
    fun callIndexPixel(context: Context?) {
        if (!indexPixelSent) {
            indexPixelSent = true
            tracker.trackCustomUrl("${reachTracker.reachTrackingUrl}?agof=${reachTracker.agofId}")
        }
    }

    fun callTracker(accountId: Long, section: TrackerSection, label: String) {
        tracker.callTracker(accountId, section, label)
    }

    /**
     * A new main fragment counts a new index pixel.
     */
    fun onMainFragmentDestroyed() {
        indexPixelSent = false
    }
}
