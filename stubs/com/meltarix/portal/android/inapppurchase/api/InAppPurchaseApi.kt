package com.meltarix.portal.android.inapppurchase.api

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.meltarix.portal.android.inapppurchase.persistence.entities.TrackingInfo
import timber.log.Timber

/**
 * Stand-in for the in-app purchase library's facade, whose store billing and purchase facade
 * server can't be had here: the facade request reaches no store and no server, so nothing is
 * bought and no entry point offers a purchase; only a test's own call puts an offer in.
 */
object InAppPurchaseApi {

    private val offers = mutableMapOf<String, TrackingInfo>()

    fun startIAPFacadeRequest(context: Context) {
        Timber.d("No purchase facade server for %s: nothing is bought", context.packageName)
    }

    suspend fun isEntryPointAvailable(entryPoint: String): Boolean = synchronized(offers) { entryPoint in offers }

    suspend fun getTrackingInfoForEntryPoint(entryPoint: String): TrackingInfo? = synchronized(offers) { offers[entryPoint] }

    @VisibleForTesting
    fun setOfferForTest(entryPoint: String, trackingInfo: TrackingInfo?) {
        synchronized(offers) { if (trackingInfo == null) offers.remove(entryPoint) else offers[entryPoint] = trackingInfo }
    }
}
