/*
 * Checks how the unverified-login use case finds a pending obligation. It looks first on the
 * server across signed-in accounts, preferring the last used account, and then in locally stored
 * notifications, skipping those past their expiry. Server obligations are added through
 * StubReader's /obligation/_add endpoint. The second test runs under runTest, so the retry pauses
 * pass in virtual time.
 */
package com.meltarix.portal.securityverification

import com.meltarix.portal.android.mail.account.AccountModule
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.securityverification.SecurityVerificationModule
import com.meltarix.portal.android.securityverification.unverifiedlogin.UnverifiedLoginObligation
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.StubReader
import com.meltarix.portal.login.signIn
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class UnverifiedLoginTest {

    private val context = RuntimeEnvironment.getApplication()
    private val preferences = ComponentProvider.getApplicationComponent().getPreferences()
    /**
     * A getter, so each use reads the use case from the component at that moment.
     */
    private val useCase get() = SecurityVerificationModule.getComponent().unverifiedLoginUseCase

    private fun signIn(user: String): AccountId = signIn(context, user)

    private fun addServerObligation(user: String, id: String) {
        // A 201 status confirms the obligation was stored; the JSON names the login, the
        // obligation id and the device.
        assertEquals(201, StubReader.post("/obligation/_add", """{"login_name":"$user","id":"$id","device":"Phone"}"""))
    }

    @Test
    fun findsTheServersObligationAcrossTheAccountsInOrder() {
        // Random addresses keep the accounts and obligations of different runs apart.
        val first = "first-${UUID.randomUUID()}@example.org"
        val second = "second-${UUID.randomUUID()}@example.org"
        val firstId = signIn(first)
        val secondId = signIn(second)
        addServerObligation(first, "for-first")
        addServerObligation(second, "for-second")

        // With the second account last used, its obligation is expected first, although the first
        // account signed in earlier.
        preferences.setLastUsedAccountId(secondId.id)
        val lastUsedFirst = runBlocking { useCase.getObligationFromAllSources() }!!
        assertEquals("for-second", lastUsedFirst.id)
        assertEquals(secondId, lastUsedFirst.accountId)

        // With the unified id no single account is preferred, and the first account's obligation
        // is expected, which follows sign-in order.
        preferences.setLastUsedAccountId(AccountManager.UNIFIED_ACCOUNT_ID)
        assertEquals("for-first", runBlocking { useCase.getObligationFromAllSources() }!!.id)
        // Asking for one account returns an obligation tagged with that account's id.
        assertEquals(firstId, runBlocking { useCase.requestObligation(AccountModule.accountManager.getAccount(firstId)) }!!.accountId)
    }

    @Test
    fun fallsBackToStoredNotificationsNewerThanTheExpiryWithTheConfiguredRetries() = runTest {
        val accountId = signIn("stored-${UUID.randomUUID()}@example.org")
        preferences.setLastUsedAccountId(accountId.id)
        val repository = SecurityVerificationModule.getComponent().securityNotificationRepository
        // Wall-clock time, because notification timestamps are compared against it; runTest's
        // currentTime counts only skipped delays.
        val now = System.currentTimeMillis()

        // Nothing found: one attempt after each of the config block's pauses, 0 + 3 + 10 + 30 seconds.
        assertNull(useCase.getObligationFromAllSources())
        // Since currentTime counts only the delays runTest skipped, it equals exactly the sum of
        // the pauses.
        assertEquals(43_000L, currentTime)

        // Older than the five minutes after which notifications expire.
        repository.addNotification(UnverifiedLoginObligation("expired", accountId, "Tablet", now - 400_000))
        assertNull(useCase.getObligationFromAllSources())

        // 30 000 ms old lies inside the window, so this notification is returned.
        repository.addNotification(UnverifiedLoginObligation("recent", accountId, "Tablet", now - 30_000))
        assertEquals("recent", useCase.getObligationFromAllSources()!!.id)
    }
}
