/*
 * Throttles the in-app review flow: a request is allowed only when more than 30 seconds have
 * passed since the last allowed one and the rating config agrees.
 */
package com.meltarix.portal.manager

import com.meltarix.portal.util.TimeProvider

/**
 * Manages the request of showing the In-App-Rating flow
 */
class InAppRatingManager(
    private val ratingTypeConfigBlock: RatingTypeConfigBlock,
    private val timeProvider: TimeProvider,
) {

    // Time in milliseconds
    private var lastRequestedReviewFlow = 0L

    fun canRequestInAppReviewFlow(): Boolean {
        // Starting from 0, the first call passes once the clock exceeds 30,000 ms; the timestamp
        // moves only on success, and the config is asked only after the time check passes.
        if ((lastRequestedReviewFlow + 30_000) < timeProvider.currentTimeMillis && ratingTypeConfigBlock.shouldStartInAppFlow()) {
            lastRequestedReviewFlow = timeProvider.currentTimeMillis
            return true
        }

        return false
    }
}
