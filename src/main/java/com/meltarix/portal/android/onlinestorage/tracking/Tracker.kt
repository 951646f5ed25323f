package com.meltarix.portal.android.onlinestorage.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection as Section
import com.meltarix.portal.android.mail.tracking.TrackingModule

/**
 * Counts the online storage's sections with the app's tracker; they belong to no mail account.
 */
class Tracker {
    /**
     * Always sent under the no-account id, with an empty third argument.
     */
    fun callTracker(section: Section) {
        TrackingModule.getTrackingComponent().tracker.callTracker(NO_MAIL_ACCOUNT, section, "")
    }

    private companion object {
        const val NO_MAIL_ACCOUNT = -1L
    }
}
