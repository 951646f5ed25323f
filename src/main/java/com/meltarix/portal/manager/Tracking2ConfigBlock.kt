/*
 * Holds the Tracking2 settings from two sources side by side. persistConfiguration writes the
 * config document's values into SharedPreferences, and the ByCocos getters read them back. The
 * ByDebugDrawer getters take the first value of the matching Tracking2DataStoreManager flow.
 * Neither family of getters consults the other. The same preferences also keep the time of the
 * last tracking send.
 */
package com.meltarix.portal.manager

import android.content.SharedPreferences
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy
import kotlinx.coroutines.flow.first

/**
 * The Tracking2 values of the config document (stored here) and of the debug drawer (kept by
 * [Tracking2DataStoreManager]), and when the tracking events were last sent.
 */
class Tracking2ConfigBlock(
    private val preferences: Lazy<SharedPreferences>,
    private val dataStoreManager: Tracking2DataStoreManager,
) : ConfigBlock<ConfigDocument> {

    override fun postConfigHook() {
        // Nothing to do here.
    }

    /**
     * A document without a Tracking2 section turns Tracking2 off and restores the defaults.
     */
    override fun persistConfiguration(configDocument: ConfigDocument) {
        // Every key is written, so no value from an earlier document outlives a newer one.
        val tracking2 = configDocument.tracking2 ?: ConfigDocument.Tracking2()
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the getters see new values immediately.
        preferences.get().edit()
            .putBoolean(ENABLED, tracking2.enabled)
            .putInt(MAX_EVENTS_COUNT_TO_STORE, tracking2.maxEventsCountToStore)
            .putInt(BATCH_SIZE, tracking2.batchSize)
            .putInt(EXPIRE_THRESHOLD_IN_MINUTES, tracking2.expireThresholdInMinutes)
            .putInt(SEND_INTERVAL_IN_SECONDS, tracking2.sendIntervalInSeconds)
            .putInt(VISIT_INTERVAL_IN_SECONDS, tracking2.visitIntervalInSeconds)
            .apply()
    }

    /**
     * first() suspends until the DataStore has loaded, returns its current value and stops
     * collecting.
     */
    suspend fun isEnabledByDebugDrawer(): Boolean = dataStoreManager.debugDrawerIsTracking2EnabledFlow.first()

    /**
     * These defaults apply only until a document is persisted. They match the drawer defaults in
     * Tracking2DataStoreManager: 1000 events, batches of 100, 10080 minutes (7 days), and 300 and
     * 1800 seconds.
     */
    suspend fun isEnabledByCocos(): Boolean = preferences.get().getBoolean(ENABLED, false)

    suspend fun getMaxEventsCountToStoreByDebugDrawer(): Int = dataStoreManager.debugDrawerMaxEventCountToStoreFlow.first()

    suspend fun getMaxEventsCountToStoreByCocos(): Int = preferences.get().getInt(MAX_EVENTS_COUNT_TO_STORE, 1000)

    suspend fun getBatchSizeByDebugDrawer(): Int = dataStoreManager.debugDrawerBatchSizeFlow.first()

    suspend fun getBatchSizeByCocos(): Int = preferences.get().getInt(BATCH_SIZE, 100)

    suspend fun getExpireThresholdInMinutesByDebugDrawer(): Int =
        dataStoreManager.debugDrawerExpireThresholdInMinutesFlow.first()

    suspend fun getExpireThresholdInMinutesByCocos(): Int = preferences.get().getInt(EXPIRE_THRESHOLD_IN_MINUTES, 10080)

    suspend fun getSendIntervalInSecondsFlowByDebugDrawer(): Int = dataStoreManager.debugDrawerSendIntervalInSecondsFlow.first()

    suspend fun getSendIntervalInSecondsFlowByCocos(): Int = preferences.get().getInt(SEND_INTERVAL_IN_SECONDS, 300)

    suspend fun getVisitIntervalInSecondsFlowByDebugDrawer(): Int = dataStoreManager.debugDrawerVisitIntervalInSecondsFlow.first()

    suspend fun getVisitIntervalInSecondsFlowByCocos(): Int = preferences.get().getInt(VISIT_INTERVAL_IN_SECONDS, 1800)

    /**
     * 0 means no send time is stored yet. The unit is whatever the caller passes to
     * setLastSendTrackingTime.
     */
    suspend fun getLastSendTrackingTime(): Long = preferences.get().getLong(LAST_SEND_TRACKING_TIME, 0L)

    suspend fun setLastSendTrackingTime(time: Long) {
        preferences.get().edit().putLong(LAST_SEND_TRACKING_TIME, time).apply()
    }

    private companion object {
        const val ENABLED = "tracking2.enabled"
        const val MAX_EVENTS_COUNT_TO_STORE = "tracking2.maxEventsCountToStore"
        const val BATCH_SIZE = "tracking2.batchSize"
        const val EXPIRE_THRESHOLD_IN_MINUTES = "tracking2.expireThresholdInMinutes"
        const val SEND_INTERVAL_IN_SECONDS = "tracking2.sendIntervalInSeconds"
        const val VISIT_INTERVAL_IN_SECONDS = "tracking2.visitIntervalInSeconds"
        const val LAST_SEND_TRACKING_TIME = "tracking2.lastSendTrackingTime"
    }
}
