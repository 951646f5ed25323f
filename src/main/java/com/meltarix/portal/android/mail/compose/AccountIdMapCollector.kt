package com.meltarix.portal.android.mail.compose

import com.meltarix.portal.android.mail.account.manager.AccountManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the account id of the mail data unless it is the unified or an invalid account,
 * otherwise the incoming account id.
 */
internal class AccountIdMapCollector<T>(
    private val downstream: FlowCollector<Long>,
    private val viewModel: ComposeViewModelCompose,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Values must be Long; any other type throws ClassCastException here.
        val accountId = (value as Long)

        // The unified and invalid sentinels are not real accounts, so they are dropped in favour
        // of the incoming id.
        val mailDataId = viewModel.mailData.accountId
            .takeUnless { id ->
                id == AccountManager.UNIFIED_ACCOUNT_ID || id == AccountManager.ACCOUNT_ID_INVALID
            }

        downstream.emit(mailDataId ?: accountId)
    }
}
