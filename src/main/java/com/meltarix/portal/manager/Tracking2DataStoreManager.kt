/*
 * Keeps the debug drawer's Tracking2 overrides in a Preferences DataStore named tracking2, with
 * one key per value. Each value is read through a Flow that maps the store's data to that key or
 * its fallback, and is written by a suspend setter. Reads and writes both go through the two
 * generic helpers, so a new value needs a key, a flow and a setter. Tracking2ConfigBlock reads
 * these flows with first().
 */
package com.meltarix.portal.manager

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Declared at top level so the process has a single DataStore for this file.
 */
private val Context.tracking2DataStore by preferencesDataStore(name = "tracking2")

/**
 * The Tracking2 values set in the debug drawer. A value never set reads as the Tracking2 default.
 */
class Tracking2DataStoreManager(private val context: Context) {

    // The fallbacks equal the defaults of Tracking2ConfigBlock's ByCocos getters, so an untouched
    // drawer reports the same numbers as before any config is persisted.
    val debugDrawerIsTracking2EnabledFlow: Flow<Boolean> = valueFlow(IS_ENABLED, false)
    val debugDrawerMaxEventCountToStoreFlow: Flow<Int> = valueFlow(MAX_EVENT_COUNT_TO_STORE, 1000)
    val debugDrawerBatchSizeFlow: Flow<Int> = valueFlow(BATCH_SIZE, 100)
    val debugDrawerExpireThresholdInMinutesFlow: Flow<Int> = valueFlow(EXPIRE_THRESHOLD_IN_MINUTES, 10080)
    val debugDrawerSendIntervalInSecondsFlow: Flow<Int> = valueFlow(SEND_INTERVAL_IN_SECONDS, 300)
    val debugDrawerVisitIntervalInSecondsFlow: Flow<Int> = valueFlow(VISIT_INTERVAL_IN_SECONDS, 1800)

    suspend fun setIsEnabledByDebugDrawer(isEnabled: Boolean) = setValue(IS_ENABLED, isEnabled)

    suspend fun setMaxEventCountToStoreByDebugDrawer(count: Int) = setValue(MAX_EVENT_COUNT_TO_STORE, count)

    suspend fun setBatchSizeByDebugDrawer(size: Int) = setValue(BATCH_SIZE, size)

    suspend fun setExpireThresholdInMinutesByDebugDrawer(minutes: Int) = setValue(EXPIRE_THRESHOLD_IN_MINUTES, minutes)

    suspend fun setSendIntervalInSecondsByDebugDrawer(seconds: Int) = setValue(SEND_INTERVAL_IN_SECONDS, seconds)

    suspend fun setVisitIntervalInSecondsByDebugDrawer(seconds: Int) = setValue(VISIT_INTERVAL_IN_SECONDS, seconds)

    // The lambda runs on every emission of the store, so the flow repeats its value whenever any
    // other key changes.
    private fun <T> valueFlow(key: Preferences.Key<T>, default: T): Flow<T> =
        context.tracking2DataStore.data.map { it[key] ?: default }

    // edit runs the block as one atomic read-modify-write and suspends until the change is written
    // to disk.
    private suspend fun <T> setValue(key: Preferences.Key<T>, value: T) {
        context.tracking2DataStore.edit { it[key] = value }
    }

    private companion object {
        val IS_ENABLED = booleanPreferencesKey("debug.tracking2.enabled")
        val MAX_EVENT_COUNT_TO_STORE = intPreferencesKey("debug.tracking2.maxEventCountToStore")
        val BATCH_SIZE = intPreferencesKey("debug.tracking2.batchSize")
        val EXPIRE_THRESHOLD_IN_MINUTES = intPreferencesKey("debug.tracking2.expireThresholdInMinutes")
        val SEND_INTERVAL_IN_SECONDS = intPreferencesKey("debug.tracking2.sendIntervalInSeconds")
        val VISIT_INTERVAL_IN_SECONDS = intPreferencesKey("debug.tracking2.visitIntervalInSeconds")
    }
}
