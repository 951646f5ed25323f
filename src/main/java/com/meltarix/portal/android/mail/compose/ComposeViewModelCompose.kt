package com.meltarix.portal.android.mail.compose

import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.mail.account.AccountModule
import com.meltarix.portal.android.mail.account.manager.AccountManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/**
 * The mail being composed; [accountId] may be one of AccountManager's sentinels.
 */
data class MailData(val accountId: Long)

class ComposeViewModelCompose(val mailData: MailData) : ViewModel() {

    /**
     * The mail's account, or the default account where the mail names none.
     */
    val accountIdOrDefaultFlow: Flow<Long> = flow {
        // The flow is cold: the default account is read again on each collection. With no default
        // account it falls back to ACCOUNT_ID_INVALID.
        val defaultAccountId = AccountModule.accountManager.defaultAccount?.accountId?.id ?: AccountManager.ACCOUNT_ID_INVALID
        flowOf(defaultAccountId).collect(AccountIdMapCollector(this, this@ComposeViewModelCompose))
    }
}
