package com.meltarix.portal.android.chips

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * One store named "suggestions" serves all senders; entries stay apart only by the sender prefix
 * in each key.
 */
internal val Context.datastore: DataStore<Preferences> by preferencesDataStore(name = "suggestions")
