package com.meltarix.portal.android.onlinestorage.account.events

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId

/**
 * Posted on the EventBus when the host selects an account; null when it has none.
 */
data class AccountSelectedEvent(val accountId: AccountId?)
