package com.meltarix.portal.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantActivity
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantViewModel
import com.meltarix.portal.authentication.AuthenticationModule
import com.meltarix.portal.injection.ComponentProvider
import de.web.mobile.android.mail.R
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Signs [user] in through the app's code-grant sign-in, as the sign-in screen does, and answers
 * the new account.
 */
fun signIn(context: Context, user: String): AccountId {
    val login = AuthenticationModule.getAuthenticationComponent().provideLoginWithCodeGrantUseCase()
    val redirectUri = context.getString(R.string.oauth_redirect_uri)
    val redirect = signInAt(login.authorizationUri(redirectUri, "state", user, "webde"), user)
    return runBlocking { login.login(Uri.parse(redirect).getQueryParameter("code")!!, redirectUri) }
}

/**
 * Signs [user] in on the app's sign-in screen, as a user does, and answers the new account once the
 * app has listed its folders.
 */
fun signInOnScreen(context: Context, user: String): AccountId {
    val signIn = Robolectric.buildActivity(CodeGrantActivity::class.java, Intent(context, CodeGrantActivity::class.java)).setup()
    signIn.get().webView().navigate(signInAt(ViewModelProvider(signIn.get())[CodeGrantViewModel::class.java].state.value.url, user))
    // The activity finishes once the code has been exchanged, and is then taken through its
    // lifecycle so it does not outlive the call.
    idleUntil { signIn.get().isFinishing }
    signIn.pause().stop().destroy()
    val preferences = ComponentProvider.getApplicationComponent().getPreferences()
    // Fails unless exactly one stored account has this address.
    val account = preferences.getAccounts().single { it.email == user }
    // A folders etag shows the folder list has been fetched at least once.
    idleUntil { preferences.getAccount(account.id)!!.foldersEtag != null }
    return AccountId(account.uuid, account.id)
}

/**
 * What a user does on the sign-in stand-in's page: signs in as [user] at [authorizationUrl] and
 * gets the redirect URL that carries the code.
 */
fun signInAt(authorizationUrl: String, user: String): String {
    val uri = Uri.parse(authorizationUrl)
    // The authorization URL's own query, less any login_hint, becomes the form body, and
    // login_hint is appended with [user], so the account signed in is always [user].
    val form = uri.queryParameterNames.filter { it != "login_hint" }
        .joinToString("&") { "$it=${Uri.encode(uri.getQueryParameter(it))}" } + "&login_hint=${Uri.encode(user)}"
    // The query is left off the URL; its parameters travel in the POST body instead.
    val connection = URL("${uri.scheme}://${uri.authority}${uri.path}").openConnection() as HttpURLConnection
    // Redirects are not followed: the code arrives in the Location header of the first response,
    // which following would replace.
    connection.instanceFollowRedirects = false
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { it.write(form.toByteArray()) }
    return connection.getHeaderField("Location").also { connection.disconnect() }
}

fun Activity.webView(): WebView = findView(window.decorView) { it is WebView } as WebView

/**
 * Hands [url] to the sign-in web view as a page navigation.
 */
fun WebView.navigate(url: String): Boolean =
    shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        // Presented as a main-frame redirect without a gesture, as the sign-in page's redirect
        // arrives.
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

/**
 * Runs the main looper until [done] holds, for at most thirty seconds.
 */
fun idleUntil(done: () -> Boolean) {
    // Never fails on timeout: after thirty seconds it just returns, so callers check the outcome
    // themselves.
    val end = System.currentTimeMillis() + 30_000
    while (!done() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
    // One more pass runs work posted by the step that made [done] hold.
    ShadowLooper.idleMainLooper()
}

/**
 * The texts the Compose screens in all windows (the activity's and its dialogs') show.
 */
fun composeTexts(): List<String> {
    val texts = mutableListOf<String>()
    fun collect(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts.add(it.text) }
        node.children.forEach(::collect)
    }
    ShadowLooper.idleMainLooper()
    // Dialogs have windows of their own, so every window root is searched.
    WindowManagerGlobal.getInstance().windowViews
        .flatMap { root -> findViews(root) { it is ViewRootForTest } }
        .forEach { collect((it as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode) }
    return texts
}

private fun findView(view: View, match: (View) -> Boolean): View? = findViews(view, match).firstOrNull()

/**
 * Depth-first, parent before children, so findView answers the outermost match.
 */
private fun findViews(view: View, match: (View) -> Boolean): List<View> =
    (if (match(view)) listOf(view) else emptyList()) +
        if (view is ViewGroup) (0 until view.childCount).flatMap { findViews(view.getChildAt(it), match) } else emptyList()
