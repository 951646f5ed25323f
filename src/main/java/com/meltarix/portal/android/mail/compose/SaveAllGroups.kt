package com.meltarix.portal.android.mail.compose

import com.meltarix.portal.android.chips.Suggestion
import com.meltarix.portal.android.chips.SuggestionsDataStore
import com.meltarix.portal.android.chips.SuggestionsHelper
import com.meltarix.portal.android.mail.compose.helper.SuggestionRetrieverImpl

/**
 * Retrieves all the groups for a user and stores them.
 *
 * @param suggestionRetriever Interface to get the groups.
 * @param suggestionStore     Interface to save groups.
 * @param senderEmail         Email address of the user whose groups are to be saved.
 */
suspend fun saveAllGroups(suggestionRetriever: SuggestionRetrieverImpl, suggestionStore: SuggestionsDataStore, senderEmail: String) {
    // The empty query is used to fetch every suggestion, not a filtered subset.
    val suggestions = suggestionRetriever.retrieveSuggestions("")
    // Only group entries are kept, stored by their cep value; a null result skips saving entirely.
    val groups = suggestions?.filter { it.cepType == Suggestion.GROUP.name }?.map { it.cep }
    // An empty group list is still passed on to be saved.
    groups?.let { SuggestionsHelper.saveGroups(suggestionStore, it, senderEmail) }
}
