/*
 * Robolectric tests of the code-grant sign-in. Each test opens CodeGrantActivity and feeds its web
 * view redirect URLs that signInAt builds from the view model's authorization URL. The tests then
 * check the stored accounts and AccountManager tokens, the error texts and Retry shown in compose,
 * and the keyboard focus. They also cover the re-login of a stored account, the prompt after the
 * server ends a session, and the redirect component used for the browser sign-in. mailbox() builds
 * the JSON posted to StubReader. mailList, mailItems and subjects read the mail list screen of a
 * HostActivity.
 */
package com.meltarix.portal.login

import android.accounts.AccountManager
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.StubReader
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapter
import com.meltarix.portal.ui.main.MainFragment
import com.meltarix.portal.ui.putMailbox
import de.web.mobile.android.mail.R
import org.json.JSONArray
import org.json.JSONObject
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantWebViewFocusManager
import androidx.lifecycle.ViewModelProvider
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import com.meltarix.portal.android.mail.account.AccountModule
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantActivity
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantViewModel
import com.meltarix.portal.authentication.login.authcodegrant.LoginWithCodeGrantUseCase
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val context = RuntimeEnvironment.getApplication()
    private val preferences = ComponentProvider.getApplicationComponent().getPreferences()

    /**
     * setup takes the activity through create, start and resume, so its web view and view model
     * exist when the controller is returned.
     */
    private fun openSignIn(intent: Intent = Intent(context, CodeGrantActivity::class.java)): ActivityController<CodeGrantActivity> =
        Robolectric.buildActivity(CodeGrantActivity::class.java, intent).setup()

    /**
     * The URL in the view model state; signInAt and the redirect tests take the state and
     * redirect_uri from it.
     */
    private fun ActivityController<CodeGrantActivity>.authorizationUrl() =
        ViewModelProvider(get())[CodeGrantViewModel::class.java].state.value.url

    private fun mailbox(receiptRead: Boolean): String {
        // The name is the id lowercased with its first letter raised, for example "INBOX" gives
        // "Inbox". Only "Receipts" gets the type DEFAULT; the others use their id as type.
        val folders = listOf("INBOX", "SENT", "TRASH", "Receipts").map {
            JSONObject().put("id", it).put("name", it.lowercase().replaceFirstChar(Char::uppercase)).put("type", if (it == "Receipts") "DEFAULT" else it)
        }
        // The index gives each mail its URI m0 to m2 and a date of 0, 1000 or 2000 ms. Hello is
        // unread, Welcome is read, and Receipt's read flag comes from the argument.
        val mails = listOf(Triple("Hello", "INBOX", false), Triple("Welcome", "INBOX", true), Triple("Receipt", "Receipts", receiptRead)).mapIndexed { index, (subject, folder, read) ->
            JSONObject().put("mailURI", "m$index").put("body", "<p>$subject</p>")
                .put("mailHeader", JSONObject().put("from", "Shop <shop@example.com>").put("to", JSONArray(listOf("anna@example.org"))).put("subject", subject).put("date", 1000L * index))
                .put("attribute", JSONObject().put("folderIdentifier", folder).put("internalDate", 1000L * index).put("read", read))
        }
        return JSONObject().put("folders", JSONArray(folders)).put("virtualFolders", JSONArray()).put("mails", JSONArray(mails)).toString()
    }

    private fun mailList(host: HostActivity) =
        (host.getCurrentMainFragment() as MainFragment).childFragmentManager.findFragmentById(R.id.fragment_container) as MailListFragment

    /**
     * Empty while the fragment has no view or the list has no adapter yet, so polling can start
     * early.
     */
    private fun mailItems(host: HostActivity) = runCatching { (mailList(host).requireView().findViewById<RecyclerView>(R.id.mailListRecyclerView).adapter as MailListAdapter).currentList }
        .getOrDefault(emptyList()).filterIsInstance<MailListMailItem>()

    private fun subjects(host: HostActivity) = mailItems(host).map { it.subject }

    @Test
    fun withoutAccountTheAppSignsInAndShowsTheSyncedMailboxOfTheAccount() {
        // Posted before HostActivity starts, so the first sync after sign-in finds this mailbox.
        StubReader.post("/mailrest/_set/anna@example.org", mailbox(receiptRead = false))
        val host = Robolectric.buildActivity(HostActivity::class.java).setup()
        // Without an account, HostActivity starts the sign-in screen; that intent is reused to
        // open it.
        val opened = shadowOf(host.get()).nextStartedActivity
        assertEquals(CodeGrantActivity::class.java.name, opened.component!!.className)
        // The host is paused and stopped while sign-in runs, then restarted afterwards as if it
        // returned to the foreground.
        host.pause().stop()

        val signIn = openSignIn(opened)
        val redirect = signInAt(signIn.authorizationUrl(), "anna@example.org")
        // The redirect must be taken by the web view's own handling, which navigate reports with
        // true.
        assertTrue(signIn.get().webView().navigate(redirect))
        idleUntil { signIn.get().isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).resultCode)
        val account = preferences.getAccounts().single()
        assertEquals("anna@example.org", account.email)
        assertEquals(account.id, AccountModule.accountManager.lastUsedAccount!!.accountId.id)
        // The sign-in stores a non-empty access token for the new account in AccountManager.
        assertTrue(AccountManager.get(context).peekAuthToken(account.getAndroidAccount(context), LoginWithCodeGrantUseCase.ACCESS_TOKEN_TYPE).isNotEmpty())

        host.restart().resume()
        val mailList = { mailList(host.get()) }
        val subjects = { subjects(host.get()) }
        // Newest first: Welcome, dated 1000, comes before Hello, dated 0; the Receipts mail is in
        // another folder.
        idleUntil { subjects() == listOf("Welcome", "Hello") }
        assertEquals(listOf("Welcome", "Hello"), subjects())

        // Casts every child of the drawer layout to TextView, so any other child type fails the
        // test.
        val rows = { layout: Int -> host.get().findViewById<LinearLayout>(layout).let { list -> (0 until list.childCount).map { list.getChildAt(it) as TextView } } }
        val drawer = { rows(R.id.navigationDrawerFolders).map { it.text.toString() } }
        // "(1)" counts the one unread Hello. Receipts shows no count yet, although its mail is
        // unread.
        idleUntil { drawer() == listOf("Inbox (1)", "Sent", "Trash", "Receipts") }
        assertEquals(listOf("Inbox (1)", "Sent", "Trash", "Receipts"), drawer())
        assertEquals(listOf("anna@example.org"), rows(R.id.navigationDrawerAccounts).map { it.text.toString() })

        rows(R.id.navigationDrawerFolders).single { it.text == "Receipts" }.performClick()
        // After Receipts is opened, its unread mail is counted as "(1)" in the drawer.
        idleUntil { subjects() == listOf("Receipt") && "Receipts (1)" in drawer() }
        assertEquals(listOf("Receipt"), subjects())
        assertEquals(listOf("Inbox (1)", "Sent", "Trash", "Receipts (1)"), drawer())

        // Marks the receipt read on the server; after the refresh the count disappears again.
        StubReader.post("/mailrest/_set/anna@example.org", mailbox(receiptRead = true))
        mailList().onRefresh()
        idleUntil { "Receipts" in drawer() }
        assertEquals(listOf("Inbox (1)", "Sent", "Trash", "Receipts"), drawer())
    }

    @Test
    fun redirectErrorsShowTheirMessageWithRetryWhereRetryable() {
        val signIn = openSignIn()
        val url = Uri.parse(signIn.authorizationUrl())
        // State and redirect_uri come from the real authorization URL, so only the parameter under
        // test is wrong in each redirect.
        val state = url.getQueryParameter("state")
        val redirectUri = url.getQueryParameter("redirect_uri")

        // access_denied with a valid state shows its message without Retry.
        signIn.get().webView().navigate("$redirectUri?error=access_denied&state=$state")
        idleUntil { "Access was denied." in composeTexts() }
        assertFalse("Retry" in composeTexts())

        // A code with a state that does not match is refused before any exchange and offers Retry.
        signIn.get().webView().navigate("$redirectUri?code=abc&state=forged")
        idleUntil { "The sign-in could not be verified. Please try again." in composeTexts() }
        assertTrue("Retry" in composeTexts())

        // A code the sign-in service never issued is refused at the exchange.
        signIn.get().webView().navigate("$redirectUri?code=never-issued&state=$state")
        idleUntil { "Sign-in failed. Please try again." in composeTexts() }
        // No account is stored after a failed exchange.
        assertTrue(preferences.getAccounts().isEmpty())
    }

    @Test
    fun loadedPageGetsFocusAndKeyboard() {
        val inputMethodManager = shadowOf(context.getSystemService(InputMethodManager::class.java))
        val webView = openSignIn().get().webView()

        // Finishing a page loads, after 250 ms, to the keyboard being shown.
        shadowOf(webView).webViewClient.onPageFinished(webView, "http://127.0.0.1/")
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        assertTrue(inputMethodManager.isSoftInputVisible)

        // The focus manager focuses the view it is given, after the pauses that let it settle.
        val field = EditText(context)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(field)
        // The keyboard is hidden first, so its visibility after requireFocus comes from the focus
        // manager.
        context.getSystemService(InputMethodManager::class.java)!!.hideSoftInputFromWindow(field.windowToken, 0)
        CodeGrantWebViewFocusManager().requireFocus(field)
        // At 150 ms the keyboard is still hidden; after another 100 ms, 250 in all, the field has
        // focus and the keyboard shows.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS)
        assertFalse(inputMethodManager.isSoftInputVisible)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(field.isFocused)
        assertTrue(inputMethodManager.isSoftInputVisible)
    }

    @Test
    fun pageThatFailsToLoadShowsTheLoadingErrorWithRetry() {
        val signIn = openSignIn()
        val webView = signIn.get().webView()

        // A main-frame connection error is reported to the web view client as if the page failed
        // to load.
        shadowOf(webView).webViewClient.onReceivedError(webView, object : android.webkit.WebResourceRequest {
            override fun getUrl() = Uri.parse("http://127.0.0.1:1/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : android.webkit.WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_CONNECT
            override fun getDescription() = "connection refused"
        })

        idleUntil { "The sign-in page could not be loaded." in composeTexts() }
        assertTrue("Retry" in composeTexts())
    }

    @Test
    fun reloginOfAStoredAccountKeepsItsNewTokens() {
        val first = openSignIn()
        first.get().webView().navigate(signInAt(first.authorizationUrl(), "carl@example.org"))
        idleUntil { first.get().isFinishing }
        val account = preferences.getAccounts().single()
        val androidAccount = account.getAndroidAccount(context)
        val oldToken = AccountManager.get(context).peekAuthToken(androidAccount, LoginWithCodeGrantUseCase.ACCESS_TOKEN_TYPE)

        // The extras name the stored account, and the authorization URL then carries its login as
        // login_hint, with @ encoded as %40.
        val relogin = openSignIn(
            Intent(context, CodeGrantActivity::class.java)
                .putExtra(CodeGrantViewModel.EXTRA_ACCOUNT_UUID, account.uuid)
                .putExtra(CodeGrantViewModel.EXTRA_ACCOUNT_ID, account.id)
                .putExtra(CodeGrantViewModel.EXTRA_LOGIN_NAME, account.loginName),
        )
        assertTrue(relogin.authorizationUrl().contains("login_hint=carl%40example.org"))

        // Signing in as somebody else does not sign the account in again.
        relogin.get().webView().navigate(signInAt(relogin.authorizationUrl(), "dora@example.org"))
        idleUntil { "You signed in with another account. Please use the account's own credentials." in composeTexts() }

        // Signing in as carl again finishes with RESULT_OK, still one account and a token
        // different from the old one.
        relogin.get().webView().navigate(signInAt(relogin.authorizationUrl(), "carl@example.org"))
        idleUntil { relogin.get().isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(relogin.get()).resultCode)
        assertEquals(1, preferences.getAccounts().size)
        assertNotEquals(oldToken, AccountManager.get(context).peekAuthToken(androidAccount, LoginWithCodeGrantUseCase.ACCESS_TOKEN_TYPE))
    }

    @Test
    fun aSessionTheServerEndedAsksOnceToSignInAgainAndTheNextSyncUsesTheNewToken() {
        putMailbox("fay@example.org")
        val accountId = signInOnScreen(context, "fay@example.org")
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Waits until all three mails from putMailbox are listed, so the sync has succeeded once
        // with the first token.
        idleUntil { subjects(host).size == 3 }

        // Ends the session on the server side; the next refresh then fails its authentication.
        StubReader.post("/oauth/_endsession/fay@example.org", "")
        mailList(host).onRefresh()
        // The sign-in screen is started from the application context with the account's uuid, id
        // and login name.
        idleUntil { shadowOf(context).peekNextStartedActivity() != null }
        val relogin = shadowOf(context).nextStartedActivity
        assertEquals(CodeGrantActivity::class.java.name, relogin.component!!.className)
        assertEquals(Triple(accountId.uuid, accountId.id, "fay@example.org"), Triple(
            relogin.getStringExtra(CodeGrantViewModel.EXTRA_ACCOUNT_UUID), relogin.getLongExtra(CodeGrantViewModel.EXTRA_ACCOUNT_ID, 0), relogin.getStringExtra(CodeGrantViewModel.EXTRA_LOGIN_NAME),
        ))
        val communicators = ComponentProvider.getApplicationComponent().getMailCommunicatorProvider()
        // Two more syncs fail while signed out, but no second sign-in screen is started.
        repeat(2) { assertTrue(runCatching { communicators.getMailSyncNetworkCommunicator(accountId).listFolders(null) }.isFailure) }
        assertNull(shadowOf(context).nextStartedActivity)

        val signIn = openSignIn(relogin)
        signIn.get().webView().navigate(signInAt(signIn.authorizationUrl(), "fay@example.org"))
        idleUntil { signIn.get().isFinishing }
        // Reseeds the mailbox with the newest mail unread; the refresh after re-login must show
        // all three mails unread, which proves it used the new token.
        putMailbox("fay@example.org", newestRead = false)
        mailList(host).onRefresh()
        idleUntil { mailItems(host).all { it.isUnread } }
        assertEquals(listOf(true, true, true), mailItems(host).map { it.isUnread })

        // A failing sync for an unknown account starts no sign-in screen.
        assertTrue(runCatching { communicators.getMailSyncNetworkCommunicator(AccountId("gone", 404)).listFolders(null) }.isFailure)
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun browserSignInSwitchesTheRedirectComponentOnAndOff() {
        val signIn = openSignIn()
        val redirectComponent = ComponentName(context, CodeGrantActivity.REDIRECT_COMPONENT)
        val viewModel = ViewModelProvider(signIn.get())[CodeGrantViewModel::class.java]

        // Launching the custom tab starts an ACTION_VIEW intent and enables the redirect component
        // first.
        viewModel.onAction(com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantAction.LaunchCustomTab(signIn.authorizationUrl()))
        idleUntil { shadowOf(signIn.get()).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_VIEW, shadowOf(signIn.get()).nextStartedActivity.action)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.packageManager.getComponentEnabledSetting(redirectComponent))

        val redirect = signInAt(signIn.authorizationUrl(), "eva@example.org")
        // The redirect arrives as a new intent, as it would from the browser. Once it is handled,
        // the component is disabled again and eva is stored.
        signIn.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
        idleUntil { signIn.get().isFinishing }

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.packageManager.getComponentEnabledSetting(redirectComponent))
        assertEquals("eva@example.org", preferences.getAccounts().single().email)
    }
}
