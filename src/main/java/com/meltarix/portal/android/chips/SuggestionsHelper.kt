/*
 * Java-callable helpers for recipient suggestions. They merge recipient entries by destination,
 * turn suggestion responses into generated recipient entries, and wrap the suspend data store
 * calls. The group lookup blocks its caller until the read finishes.
 */
package com.meltarix.portal.android.chips

import kotlinx.coroutines.runBlocking

object SuggestionsHelper {
    @JvmStatic
    fun addOrReplaceEntry(entries: MutableList<RecipientEntry>, entry: RecipientEntry): Boolean {
        val existing = entries.firstOrNull { it.destination == entry.destination }
        if (existing == null) {
            entries.add(entry)
            return true
        } else {
            // Every entry with a matching destination is replaced. True is returned only when the
            // entry was appended.
            entries.replaceAll { if (it.destination != entry.destination) it else entry }
        }
        return false
    }

    @JvmStatic
    fun convertSuggestionsToRecipientEntries(suggestions: List<SuggestionResponse>?): List<RecipientEntry>? {
        // Null input returns null. Only a cepType of exactly "GROUP" counts as a group, and any
        // other value is parsed as an address.
        return suggestions?.map { responseElement ->
            val isGroup = responseElement.cepType == "GROUP"
            // responseElement is either a group name or an address like '"Display Name" <address>'
            if (isGroup) {
                // A group's name serves as both its display name and its destination.
                RecipientEntry.constructGeneratedEntry(
                    responseElement.cep,
                    responseElement.cep,
                    true,
                    false,
                    false,
                    true
                )
            } else {
                RecipientEntry.constructGeneratedEntry(
                    responseElement.cep.split("\"").first { it.isNotEmpty() }.replace("\"", "").trim(), // display name
                    responseElement.cep.split("<").last()
                        .replace(">", "").trim(), // address
                    true,
                    false,
                    false,
                    false
                )
            }
        }
    }

    @JvmStatic
    suspend fun saveGroups(suggestionStore: SuggestionsDataStore, allGroups: List<String>, senderEmail: String) {
        suggestionStore.saveGroupsSuggestions(allGroups, senderEmail)
    }

    @JvmStatic
    fun findGroupName(suggestionStore: SuggestionsDataStore, potentialGroupName: String, senderEmail: String): String? {
        // runBlocking keeps the calling thread waiting until the DataStore read completes.
        return runBlocking {
            suggestionStore.findGroupName(potentialGroupName, senderEmail)
        }
    }
}
