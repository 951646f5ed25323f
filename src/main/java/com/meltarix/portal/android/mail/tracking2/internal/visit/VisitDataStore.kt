/*
 * Preferences DataStore for the current visit, kept in the file tracking2_visit. It stores the
 * visit id as a string and the time of the last event as a long.
 */
package com.meltarix.portal.android.mail.tracking2.internal.visit

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * Callers always go through applicationContext, so they share one DataStore for this file, which
 * DataStore requires.
 */
private val Context.visitDataStore by preferencesDataStore(name = "tracking2_visit")

/**
 * The current visit: its id and the time of its last event.
 */
internal fun Context.getDataStore(): DataStore<Preferences> = applicationContext.visitDataStore

internal val VISIT_ID = stringPreferencesKey("visitId")

internal val LAST_EVENT = longPreferencesKey("lastEvent")
