/*
 * Turns the accounts held by a PreferencesInterface into Account2 wrappers and answers lookups by
 * AccountId, uuid, numeric id or Android account. The last-used, last-entered and default accounts
 * are read from the preferences on every access. getAllAccounts uses them to move one account to
 * the front of the list. Id lookups throw AccountUnavailableException when nothing matches, while
 * the Android-account lookup returns null instead. ACCOUNT_ID_INVALID and UNIFIED_ACCOUNT_ID are
 * sentinels that mean no single stored account.
 */
package com.meltarix.portal.android.mail.account.manager

import android.accounts.Account
import android.content.Context
import com.meltarix.portal.android.mail.account.data.Account2
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.data.AccountUnavailableException
import com.meltarix.portal.android.mail.account.data.processor.AccountDisplayNameResolver
import com.meltarix.portal.android.mail.account.sort.MoveElementOnTopComparator
import com.meltarix.portal.android.mail.account.sort.Order
import android.accounts.AccountManager as AndroidAccountManager

/**
 * Account manager on top of PreferencesInterface.
 * It provides higher level api methods that work with Account2
 * instead of working directly with AccountInterfaceJava.
 */
class AccountManager(
    private val appContext: Context,
    private val preferencesInterface: com.meltarix.portal.android.mail.account.interfaces.PreferencesInterface,
) {

    /**
     * Unordered; every read queries the preferences again and builds new wrappers.
     */
    val accounts: List<Account2>
        get() = getAllAccounts()

    val lastUsedAccount: Account2?
        get() {
            // ACCOUNT_ID_INVALID doubles as the fallback, so a missing preference reads as no last
            // used account, as does the unified inbox.
            val lastUsedAccountId = preferencesInterface.getLastUsedAccountId(ACCOUNT_ID_INVALID)
            return if (lastUsedAccountId != ACCOUNT_ID_INVALID && lastUsedAccountId != UNIFIED_ACCOUNT_ID) {
                // A stored id that no longer matches any account throws IllegalArgumentException
                // rather than returning null.
                val account = requireNotNull(preferencesInterface.getAccount(lastUsedAccountId)) {
                    "Last used account isn't found"
                }
                Account2(account)
            } else {
                null
            }
        }

    val lastEnteredAccount: Account2?
        get() {
            val id = preferencesInterface.getLastEnteredAccountId()
            // Zero and negative ids count as none, so both sentinel ids also yield null here.
            return if (id > 0) {
                val manageMailAccount = requireNotNull(preferencesInterface.getAccount(id)) {
                    "Last entered account isn't found"
                }
                Account2(manageMailAccount)
            } else {
                null
            }
        }

    val defaultAccount: Account2?
        get() {
            val defaultAccount = preferencesInterface.defaultAccountInterfaceModel
            // Null when the preferences hold no default account.
            return if (defaultAccount != null) Account2(defaultAccount) else null
        }

    /**
     * @return true if the last used account is UNIFIED_ACCOUNT, false otherwise.
     */
    val isLastUsedAccountUnifiedInbox: Boolean
        get() = preferencesInterface.getLastUsedAccountId(ACCOUNT_ID_INVALID) == UNIFIED_ACCOUNT_ID

    /**
     * Returns list of the accounts and perform provided ordering of given list.
     * As result you will get sorted list of the correspond accounts.
     */
    fun getAllAccounts(priority: Order = Order.NO_ORDER): List<Account2> {
        val modelAccounts = preferencesInterface.getAccounts()
        val accounts = ArrayList<Account2>(modelAccounts.size)
        for (account in modelAccounts) {
            accounts.add(Account2(account))
        }
        return when (priority) {
            // If the chosen account is null, the comparator throws, so these orders require an
            // account to exist; with the unified inbox last used, no account moves.
            Order.DEFAULT_ACCOUNT_FIRST -> accounts.sortByFirst(defaultAccount)
            // The unified check comes first because lastUsedAccount is null in that case, and the
            // comparator would then throw as soon as two or more accounts are compared. For [A, B,
            // C] with B last used, the result is [B, A, C], since the stable sort keeps A and C in
            // place.
            Order.LAST_USED_FIRST -> if (isLastUsedAccountUnifiedInbox) accounts else accounts.sortByFirst(lastUsedAccount)
            Order.LAST_ENTERED_FIRST -> accounts.sortByFirst(lastEnteredAccount)
            Order.NO_ORDER -> accounts
        }
    }

    private fun List<Account2>.sortByFirst(firstAccount: Account2?): List<Account2> {
        // Returns a new list and leaves the receiver unchanged.
        return sortedWith(MoveElementOnTopComparator(firstAccount))
    }

    @Throws(AccountUnavailableException::class)
    fun getAndroidAccount(accountId: AccountId): Account {
        // An unknown uuid and an account whose Android account comes back null both end in the
        // same exception.
        return preferencesInterface
            .getAccount(accountId.uuid)
            ?.getAndroidAccount(appContext)
            ?: throw AccountUnavailableException("Account id is unknown")
    }

    fun setDataToAndroidAccount(accountId: AccountId, key: String, value: String) {
        // An unknown id throws AccountUnavailableException before setUserData is reached.
        AndroidAccountManager.get(appContext)
            .setUserData(getAndroidAccount(accountId), key, value)
    }

    fun getAccountByAndroidAccount(androidAccount: Account): Account2? {
        // Returns null instead of throwing when no stored account matches.
        return preferencesInterface
            .getAccountByAndroidAccount(androidAccount)
            ?.let(::Account2)
    }

    @Throws(AccountUnavailableException::class)
    fun getAccount(accountId: AccountId): Account2 {
        // Only the uuid of the AccountId is used here; its numeric id plays no part in the lookup.
        val account = preferencesInterface.getAccount(accountId.uuid)
        if (account != null) {
            return Account2(account)
        }
        throw AccountUnavailableException(ACCOUNT_ID_INVALID_ERROR_MESSAGE)
    }

    @Throws(AccountUnavailableException::class)
    fun getAccount(uuid: String): Account2 {
        val account = preferencesInterface.getAccount(uuid)
        if (account != null) {
            return Account2(account)
        }
        throw AccountUnavailableException(ACCOUNT_ID_INVALID_ERROR_MESSAGE)
    }

    fun getAccountDisplayName(accountEmail: String): String {
        // Falls back to the email itself when the resolver finds no display name.
        return AccountDisplayNameResolver(appContext).getAccountDisplayName(accountEmail) ?: accountEmail
    }

    @Deprecated("Please use getAccount(AccountId) instead")
    @Throws(AccountUnavailableException::class)
    fun getAccount(accountId: Long): Account2 {
        // Looks up by numeric id, while the other getAccount overloads go by uuid.
        val account = preferencesInterface.getAccount(accountId)
        if (account != null) {
            return Account2(account)
        }
        throw AccountUnavailableException(ACCOUNT_ID_INVALID_ERROR_MESSAGE)
    }

    companion object {
        /**
         * Means no account and also serves as the default value when reading the last used id.
         */
        const val ACCOUNT_ID_INVALID = -333L
        private const val ACCOUNT_ID_INVALID_ERROR_MESSAGE = "Account id is invalid"
        /**
         * Marks the unified inbox; lastUsedAccount and LAST_USED_FIRST treat it as no single
         * account.
         */
        const val UNIFIED_ACCOUNT_ID = -100L
    }
}
