package com.meltarix.portal.android.mail.account.data

/**
 * Identifies a mail account by its uuid and its numeric id.
 */
data class AccountId(val uuid: String, val id: Long)
