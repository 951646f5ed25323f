package com.meltarix.portal.mail.maillist.ads

import android.content.Context
import com.criteo.publisher.Bid
import com.criteo.publisher.Criteo
import com.meltarix.portal.manager.AdvertisementConfigBlock
import de.web.mobile.android.mail.R
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Criteo's SDK, set up with the publisher id of the remote config.
 */
class CriteoWrapper(
    private val context: Context,
    private val advertisementConfigBlock: AdvertisementConfigBlock,
) {
    /**
     * Criteo's bid for the ad unit, null when Criteo makes none.
     */
    suspend fun getBid(adUnitId: String): Bid? {
        // Criteo is set up again on each call, with the publisher id read from the config block at
        // that moment.
        val criteo = Criteo.Builder(context.getString(R.string.criteo_bid_url))
            .publisherId(advertisementConfigBlock.getCriteoInboxAdPublisherId().orEmpty())
            .init()
        // Suspends until Criteo calls back; whatever it hands back, null included, is the result.
        return suspendCancellableCoroutine { continuation -> criteo.loadBid(adUnitId) { continuation.resume(it) } }
    }
}
