/*
 * Resolves tracking settings from one config block, which holds a debug-drawer variant and a Cocos
 * variant of each setting. getValue picks one of the two, using a hard-coded default for each
 * setting. Minute and second counts are turned into Duration values, and the last send time passes
 * straight through to the block.
 */
package com.meltarix.portal.featuretoggle.features

import com.meltarix.portal.manager.Tracking2ConfigBlock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

class Tracking2ConfigurationProvider(private val tracking2ConfigBlock: Tracking2ConfigBlock) {
    suspend fun isTracking2Enabled(isDebug: Boolean = false): Boolean {
        // Both variants are read on every call, even when isDebug is false. Because the default is
        // false, a drawer value of false never overrides Cocos, so in debug the drawer can only
        // switch tracking on.
        return getValue(isDebug, tracking2ConfigBlock.isEnabledByDebugDrawer(), tracking2ConfigBlock.isEnabledByCocos(), false)
    }

    suspend fun getMaxEventCountToStore(isDebug: Boolean = false): Int {
        return getValue(isDebug, tracking2ConfigBlock.getMaxEventsCountToStoreByDebugDrawer(), tracking2ConfigBlock.getMaxEventsCountToStoreByCocos(), 1000)
    }

    suspend fun getBatchSize(isDebug: Boolean = false): Int {
        return getValue(isDebug, tracking2ConfigBlock.getBatchSizeByDebugDrawer(), tracking2ConfigBlock.getBatchSizeByCocos(), 100)
    }

    suspend fun getExpireThreshold(isDebug: Boolean = false): Duration {
        // The default of 10080 minutes is 7 days.
        return getValue(isDebug, tracking2ConfigBlock.getExpireThresholdInMinutesByDebugDrawer(), tracking2ConfigBlock.getExpireThresholdInMinutesByCocos(), 10080).minutes
    }

    suspend fun getSendInterval(isDebug: Boolean = false): Duration {
        return getValue(isDebug, tracking2ConfigBlock.getSendIntervalInSecondsFlowByDebugDrawer(), tracking2ConfigBlock.getSendIntervalInSecondsFlowByCocos(), 300).seconds
    }

    suspend fun getVisitInterval(isDebug: Boolean = false): Duration {
        return getValue(isDebug, tracking2ConfigBlock.getVisitIntervalInSecondsFlowByDebugDrawer(), tracking2ConfigBlock.getVisitIntervalInSecondsFlowByCocos(), 1800).seconds
    }

    // The debug drawer value only wins in debug mode and when it differs from the default.
    private fun <T> getValue(
        isDebug: Boolean,
        valueFromDebugDrawer: T,
        valueFromCocos: T,
        defaultValue: T
    ): T {
        // Example: with debug on, a drawer batch size of 100 and a Cocos value of 50, the result
        // is 50, because 100 equals the default.
        return if (!isDebug || valueFromDebugDrawer == defaultValue) valueFromCocos else valueFromDebugDrawer
    }

    suspend fun getLastSendTrackingTime(): Long {
        return tracking2ConfigBlock.getLastSendTrackingTime()
    }

    suspend fun setLastSendTrackingTime(time: Long) {
        tracking2ConfigBlock.setLastSendTrackingTime(time)
    }
}
