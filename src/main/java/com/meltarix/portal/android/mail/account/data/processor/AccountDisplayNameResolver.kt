package com.meltarix.portal.android.mail.account.data.processor

import android.accounts.AccountManager
import android.content.Context

/**
 * Reads the display name that is stored with the app's Android account of an address.
 */
class AccountDisplayNameResolver(private val context: Context) {

    /**
     * Returns null when the address has no Android account of the app or no display name is stored.
     */
    fun getAccountDisplayName(accountEmail: String): String? {
        val accountManager = AccountManager.get(context)
        // Only accounts of type "<package>.ACCOUNT" count. The first one whose name equals the
        // address exactly, case included, is used.
        return accountManager.getAccountsByType("${context.packageName}.ACCOUNT")
            .firstOrNull { it.name == accountEmail }
            ?.let { accountManager.getUserData(it, KEY_DISPLAY_NAME) }
    }

    companion object {
        const val KEY_DISPLAY_NAME = "displayName"
    }
}
