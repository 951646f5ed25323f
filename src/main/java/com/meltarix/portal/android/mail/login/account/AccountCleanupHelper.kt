package com.meltarix.portal.android.mail.login.account

import android.accounts.AccountManager
import android.content.Context

/**
 * This helper class is used to remove the app's user accounts.
 *
 * @param context [Context] that needs to be used.
 */
class AccountCleanupHelper(private val context: Context) {

    /**
     * The application context's package name builds the account type, so every context inside the
     * same app matches the same accounts.
     */
    private val packageName = context.applicationContext.packageName

    /**
     * Get the [AccountManager] from the [context].
     *
     * @return [AccountManager] or `null`.
     */
    private fun getAccountManager() = context.getSystemService(Context.ACCOUNT_SERVICE) as? AccountManager

    /**
     * Cleanup accounts. This method searches for `"$packageName.ACCOUNT"` as account type and removes all accounts
     * returned.
     */
    public fun cleanupAccounts() {
        // With no AccountManager available the cast yields null and nothing is removed; when no
        // account has the type "<packageName>.ACCOUNT", the loop does nothing.
        getAccountManager()
            ?.let { manager ->
                manager.accounts.toList()
                    .filter { account ->
                        account.type.intern() == "$packageName.ACCOUNT"
                    }
                    .forEach { account ->
                        manager.removeAccount(account, null, null, null)
                    }
            }
    }
}
