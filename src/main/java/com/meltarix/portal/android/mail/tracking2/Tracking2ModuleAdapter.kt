/*
 * Supplies the tracking module with configuration, identifiers and per-account data through a
 * contract the host implements. Suspend members must be called from a coroutine, while the plain
 * getters return synchronously. Intervals and thresholds come as kotlin.time Durations.
 */
package com.meltarix.portal.android.mail.tracking2

import com.meltarix.portal.android.mail.tracking2.model.ClientInfoData
import com.meltarix.portal.android.mail.tracking2.model.Tracking2Brand

import kotlin.time.Duration

interface Tracking2ModuleAdapter {
    suspend fun isTracking2Enabled(): Boolean

    suspend fun getBatchSize(): Int

    fun getUaId(): String

    fun getApplicationId(): String

    fun getAppBrand(): Tracking2Brand

    fun getClientInfo(accountUid: String): ClientInfoData

    suspend fun isPayMailer(accountUid: String): Boolean

    suspend fun getSendInterval(): Duration

    suspend fun getVisitInterval(): Duration

    suspend fun getMaxEventsCountToStore(): Int

    suspend fun getExpireThreshold(): Duration

    /**
     * Reads back the Long that saveLastTrackingTime stores, which is passed as a millisecond
     * timestamp.
     */
    suspend fun getLastTrackingTime(): Long

    suspend fun saveLastTrackingTime(currentTimeMillis: Long)

    suspend fun getHashedAccountId(accountUid: String): String

    fun getTracking2BaseUrl(): String

    fun getTracking2Communicator(accountUid: String): Tracking2NetworkCommunicator

    suspend fun getTcString(accountUid: String): String?
}
