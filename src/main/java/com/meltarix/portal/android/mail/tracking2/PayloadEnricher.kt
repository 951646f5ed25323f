package com.meltarix.portal.android.mail.tracking2

import com.meltarix.portal.android.mail.tracking2.model.TrackingDataSource

/**
 * Adds its data to each event of an account.
 */
interface PayloadEnricher {
    /**
     * Called once per tracked event, inside the tracking coroutine, and may suspend.
     */
    suspend fun enrich(accountUid: String): TrackingDataSource
}
