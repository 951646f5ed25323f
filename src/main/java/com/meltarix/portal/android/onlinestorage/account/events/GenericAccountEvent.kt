package com.meltarix.portal.android.onlinestorage.account.events

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId

/**
 * Posted on the EventBus when the online storage wraps an account it didn't know.
 */
data class GenericAccountEvent(val accountId: AccountId)
