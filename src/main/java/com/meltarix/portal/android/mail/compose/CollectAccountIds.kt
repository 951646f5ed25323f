package com.meltarix.portal.android.mail.compose

/**
 * Passes every account id emitted by the view model to addSuggestionRetriever.
 */
internal suspend fun ComposeActivityCompose.collectAccountIds() {
    // Suspends for as long as the flow stays active, so it only returns once that flow completes.
    viewModel.accountIdOrDefaultFlow
        .collect(::addSuggestionRetriever) // Handle default account in view model.
}
