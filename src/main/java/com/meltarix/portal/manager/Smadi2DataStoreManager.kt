/*
 * Keeps two debug-drawer switches in a Preferences DataStore named smadi2. Each switch is exposed
 * as a Flow that emits its current value and emits again after every edit. The setters suspend, so
 * they need a coroutine.
 */
package com.meltarix.portal.manager

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate gives the process a single DataStore for this file, because two
 * DataStores on one file fail at access.
 */
private val Context.smadi2DataStore by preferencesDataStore(name = "smadi2")

/**
 * The SMADI2 switches set in the debug drawer; a switch never set reads as off.
 */
class Smadi2DataStoreManager(private val context: Context) {

    // Both flows map the same data stream, so a change to either key makes both emit.
    val debugDrawerIsSmadi2EnabledFlow: Flow<Boolean> = context.smadi2DataStore.data.map { it[IS_ENABLED] ?: false }
    val debugDrawerIsDebugAditionEnabledFlow: Flow<Boolean> =
        context.smadi2DataStore.data.map { it[IS_DEBUG_ADITION_ENABLED] ?: false }

    suspend fun setIsEnabledByDebugDrawer(isEnabled: Boolean) {
        context.smadi2DataStore.edit { it[IS_ENABLED] = isEnabled }
    }

    suspend fun setIsDebugAditionEnabledByDebugDrawer(isEnabled: Boolean) {
        context.smadi2DataStore.edit { it[IS_DEBUG_ADITION_ENABLED] = isEnabled }
    }

    private companion object {
        val IS_ENABLED = booleanPreferencesKey("debug.smadi2.enabled")
        val IS_DEBUG_ADITION_ENABLED = booleanPreferencesKey("debug.smadi2.debugAditionEnabled")
    }
}
