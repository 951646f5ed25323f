/*
 * Robolectric tests of the account module's AccountManager against accounts saved in the app's
 * Preferences: listing in each Order, lookup by AccountId, uuid, id and Android account, display
 * names taken from Android account data, the unified-inbox marker for the last used account, and
 * removal of the app's Android accounts. setUp saves the same two accounts before every test, so
 * each test starts from that pair.
 */
package com.meltarix.portal.account

import android.accounts.AccountManager as AndroidAccountManager
import com.meltarix.portal.android.mail.account.AccountModule
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.data.AccountUnavailableException
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.account.sort.Order
import com.meltarix.portal.android.mail.login.account.AccountCleanupHelper
import com.meltarix.portal.injection.ComponentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var preferences: Preferences
    private lateinit var first: Account
    private lateinit var second: Account
    private lateinit var accountManager: AccountManager

    @Before
    fun setUp() {
        preferences = ComponentProvider.getApplicationComponent().getPreferences()
        // Save order matters: the lookup test expects the AccountId of the account saved second to
        // carry id 2.
        first = Account("first@example.org", "first", 1, "DE").also { it.save(preferences) }
        second = Account("second@example.org", "second", 0, "AT").also { it.save(preferences) }
        accountManager = AccountModule.accountManager
    }

    @Test
    fun listsAccountsInEachOrder() {
        assertEquals(listOf(first.uuid, second.uuid), accountManager.getAllAccounts().map { it.accountId.uuid })
        // Only the head of the list is checked: the account saved first must lead the
        // DEFAULT_ACCOUNT_FIRST order.
        assertEquals(first.uuid, accountManager.getAllAccounts(Order.DEFAULT_ACCOUNT_FIRST)[0].accountId.uuid)

        // Recording the second account as last used must move it ahead of the first in
        // LAST_USED_FIRST.
        preferences.setLastUsedAccountId(second.id)
        assertEquals(
            listOf(second.uuid, first.uuid),
            accountManager.getAllAccounts(Order.LAST_USED_FIRST).map { it.accountId.uuid },
        )
        // No account was entered yet: the order has no account to put first.
        assertThrows(IllegalStateException::class.java) { accountManager.getAllAccounts(Order.LAST_ENTERED_FIRST) }
    }

    @Test
    fun looksUpAccountsByIdUuidAndAndroidAccount() {
        // Lookups by AccountId, uuid and numeric id must each reach the same saved account.
        assertEquals(AccountId(second.uuid, 2L), accountManager.getAccount(second.toAccountId()).accountId)
        assertEquals("first@example.org", accountManager.getAccount(first.uuid).email)
        assertEquals("second", accountManager.getAccount(second.id).loginName)
        // Round trip: the Android account made for the second account must map back to its
        // AccountId.
        assertEquals(
            second.toAccountId(),
            accountManager.getAccountByAndroidAccount(accountManager.getAndroidAccount(second.toAccountId()))!!.accountId,
        )
        // An unknown uuid or AccountId throws AccountUnavailableException rather than giving null.
        assertThrows(AccountUnavailableException::class.java) { accountManager.getAccount("unknown") }
        assertThrows(AccountUnavailableException::class.java) {
            accountManager.getAndroidAccount(AccountId("unknown", 9L))
        }
    }

    @Test
    fun displayNameComesFromTheAndroidAccount() {
        // With no Android account holding a display name, the email itself is returned.
        assertEquals("first@example.org", accountManager.getAccountDisplayName("first@example.org"))

        // The Android account is added first, so the display-name data has an account to be stored
        // on.
        AndroidAccountManager.get(context).addAccountExplicitly(first.getAndroidAccount(context), null, null)
        accountManager.setDataToAndroidAccount(first.toAccountId(), "displayName", "First Person")

        assertEquals("First Person", accountManager.getAccountDisplayName("first@example.org"))
    }

    @Test
    fun lastUsedUnifiedInbox() {
        // With nothing recorded as last used, the unified flag is off and there is no last used
        // account.
        assertFalse(accountManager.isLastUsedAccountUnifiedInbox)
        assertNull(accountManager.lastUsedAccount)

        // UNIFIED_ACCOUNT_ID stands for the unified inbox, not a saved account, so lastUsedAccount
        // stays null.
        preferences.setLastUsedAccountId(AccountManager.UNIFIED_ACCOUNT_ID)

        assertTrue(accountManager.isLastUsedAccountUnifiedInbox)
        assertNull(accountManager.lastUsedAccount)
        // With no real account last used, LAST_USED_FIRST keeps the saved order.
        assertEquals(listOf(first.uuid, second.uuid), accountManager.getAllAccounts(Order.LAST_USED_FIRST).map { it.accountId.uuid })
    }

    @Test
    fun cleanupRemovesOnlyTheAppsAndroidAccounts() {
        val androidAccounts = AndroidAccountManager.get(context)
        androidAccounts.addAccountExplicitly(first.getAndroidAccount(context), null, null)
        // An account of another type, which the cleanup must leave in place.
        val other = android.accounts.Account("someone@example.org", "org.example.ACCOUNT")
        androidAccounts.addAccountExplicitly(other, null, null)

        AccountCleanupHelper(context).cleanupAccounts()

        // Only the other type's account remains, so the app's own Android account was removed.
        assertEquals(listOf(other), androidAccounts.accounts.toList())
    }
}
