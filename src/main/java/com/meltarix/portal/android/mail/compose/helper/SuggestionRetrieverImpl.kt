package com.meltarix.portal.android.mail.compose.helper

import com.meltarix.portal.android.chips.SuggestionResponse
import com.meltarix.portal.android.mail.compose.ComposeModule
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the address book of the account [accountId] for recipient suggestions.
 */
class SuggestionRetrieverImpl(private val accountId: Long) {

    /**
     * The suggestions that contain [query], all of them for an empty one; null when the service
     * could not answer.
     */
    suspend fun retrieveSuggestions(query: String): List<SuggestionResponse>? = withContext(Dispatchers.IO) {
        // Read inside the call, so ComposeModule.init must have run before the first query.
        val component = ComposeModule.composeComponent
        try {
            // Only IOException is caught; any other exception reaches the caller.
            component.mailComposeModulePlugin.getSuggestionCommunicator(accountId).getSuggestions(query).execute().body()
        } catch (e: IOException) {
            component.trackingCrashesAdapter.submitHandledCrash(e, "Suggestions could not be retrieved")
            null
        }
    }
}
