/*
 * Reports that a stored inbox ad was deleted. It looks the ad up by UUID and sends each of its
 * delete tracking URLs through the tracker. It then marks the record as read and deleted and
 * writes it back.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.repository.InboxAdsRepository

class InboxAdDeleteTracker(
    private val inboxAdsRepository: InboxAdsRepository,
    private val tracker: Tracker
) {
    suspend fun trackDeletedInboxAd(adUid: String) {
        // An unknown UUID yields null, so nothing is tracked or saved.
        inboxAdsRepository.getInboxAdByUuid(adUid)?.let { inboxAdResponse ->
            inboxAdResponse.deleteUrls.forEach { trackingUrl ->
                tracker.trackCustomUrl(trackingUrl)
            }
            inboxAdResponse.read = true
            inboxAdResponse.deleted = true
            inboxAdsRepository.updateSuspend(inboxAdResponse)
        }
    }

}
