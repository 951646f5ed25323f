/*
 * Stores a set of group names for each sender email in a Preferences DataStore named
 * "suggestions", and looks names up ignoring case. Saving replaces the whole set under a key built
 * from the sender email. Lookup reads one snapshot of the stored data and scans it. Both calls
 * suspend, so they need a coroutine.
 */
package com.meltarix.portal.android.chips

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private const val SUGGESTION_KEY = "SUGGESTION"

/**
 * The delegate yields one DataStore for this file name per process, and every instance of this
 * class shares it.
 */
internal val Context.datastore: DataStore<Preferences> by preferencesDataStore(name = "suggestions")

class SuggestionsDataStore(val appContext: Context) {
    private val dataStore = appContext.datastore

    /**
     * Preference key (<senderEmail>_SUGGESTION) holding the set of group names
     */
    private fun getSuggestionKey(senderEmail: String): Preferences.Key<Set<String>> =
        stringSetPreferencesKey("${senderEmail}_$SUGGESTION_KEY")

    /**
     * Save suggestions with the key (<senderEmail>_SUGGESTION)
     */
    suspend fun saveGroupsSuggestions(allGroups: List<String>, senderEmail: String) {
        val suggestionKey = getSuggestionKey(senderEmail)
        // The new set overwrites any earlier one, and duplicate names in allGroups collapse into
        // one.
        dataStore.edit { preferences ->
            preferences[suggestionKey] = allGroups.toSet()
        }
    }

    /**
     * Find a saved group name that equals a searchable text, ignoring case
     */
    suspend fun findGroupName(potentialGroupName: String, senderEmail: String): String? {
        val suggestionKey = getSuggestionKey(senderEmail)
        // first() reads only the current snapshot. If no set is saved for this sender, the result
        // is an empty set, so the lookup returns null.
        return dataStore.data.map { preferences ->
            preferences[suggestionKey] ?: emptySet()
        }.first().firstOrNull { groupName ->
            groupName.lowercase() == potentialGroupName.lowercase()
        }
    }
}
