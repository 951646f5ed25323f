package com.meltarix.portal.android.securityverification.unverifiedlogin

import com.meltarix.portal.android.mail.account.data.AccountId

/**
 * A sign-in from an unverified device that the account's owner is asked to confirm.
 */
data class UnverifiedLoginObligation(
    val id: String,
    val accountId: AccountId,
    val device: String,
    val createdAt: Long,
)
