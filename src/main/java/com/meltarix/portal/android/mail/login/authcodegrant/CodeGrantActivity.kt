/*
 * Hosts the authorization-code sign-in screen in Compose. It turns web view callbacks, redirect
 * intents and button presses into CodeGrantActions for the view model, and it carries out the
 * effects the view model sends back. The view model's state drives the web view screen. Its effect
 * stream is collected for the composition's life to open the browser, show error snackbars or
 * finish with a result. The redirect alias is enabled only while a browser sign-in is open, and is
 * disabled again when a redirect arrives or the sign-in aborts.
 */
package com.meltarix.portal.android.mail.login.authcodegrant

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.meltarix.portal.android.looksui.components.LooksSnackbar
import com.meltarix.portal.android.mail.login.LoginModule
import de.web.mobile.android.mail.R

/**
 * The authorization-code grant sign-in screen. The redirect comes back either through the web
 * view or, after a sign-in in the browser, through the redirect component, which is on only while
 * such a sign-in runs.
 */
class CodeGrantActivity : ComponentActivity() {

    /**
     * The factory runs only when this activity's view model is first created. Configuration
     * changes keep the same view model, along with its pending OAuth state.
     */
    private val viewModel: CodeGrantViewModel by viewModels {
        CodeGrantViewModelFactory(applicationContext, LoginModule.getLoginComponent().loginModuleAdapter)
    }

    private val webViewCallback = object : CodeGrantWebViewCallback {
        override fun shouldOverrideUrlLoading(url: String): Boolean {
            // URLs that don't start with the redirect URI load normally in the web view. A
            // redirect goes to the view model instead, and returning true stops the web view from
            // loading it.
            if (!viewModel.isRedirect(url)) return false
            viewModel.onAction(CodeGrantAction.WebViewRedirectRequest(url))
            return true
        }

        override fun onPageFinished(url: String) = viewModel.onAction(CodeGrantAction.WebsiteRendered)

        override fun onReceivedError(url: String) = viewModel.onAction(CodeGrantAction.ErrorWhileLoadingWebsite(url))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch intent that already carries a redirect URI is handled before the content is
        // set.
        intent.data?.let { onRedirect(it) }
        setContent {
            val state by viewModel.state.collectAsState()
            val snackbarHostState = remember { SnackbarHostState() }
            // Keyed on Unit, so effects are collected once for as long as the composition lasts.
            // The remembered snackbar host is shared by the Scaffold and handleEffect.
            LaunchedEffect(Unit) {
                viewModel.effects.collect { effect -> handleEffect(effect, snackbarHostState) }
            }
            Scaffold(
                scaffoldState = rememberScaffoldState(snackbarHostState = snackbarHostState),
                snackbarHost = {
                    SnackbarHost(it) { snackbarData ->
                        LooksSnackbar(snackbarData)
                    }
                },
            ) { padding ->
                Box(Modifier.padding(padding)) {
                    CodeGrantWebViewScreen(
                        state = state,
                        webViewCallback = webViewCallback,
                        onRefresh = { viewModel.onAction(CodeGrantAction.RestartCodeGrantLogin) },
                        onNavigateBack = { viewModel.onAction(CodeGrantAction.Finish) },
                        onErrorDialogRetry = { viewModel.onAction(CodeGrantAction.RestartCodeGrantLogin) },
                        onErrorDialogDismiss = { viewModel.onAction(CodeGrantAction.Finish) },
                        onReceiveNewCode = { viewModel.onAction(CodeGrantAction.RestartCodeGrantLogin) },
                    )
                }
            }
        }
    }

    /**
     * A redirect delivered to this running instance arrives here rather than through onCreate, and
     * takes the same path.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { onRedirect(it) }
    }

    private fun onRedirect(uri: Uri) {
        // The alias is turned off as soon as any redirect arrives, so it stays on only while a
        // browser sign-in is pending.
        setRedirectComponent(ComponentEnabledState.OFF)
        viewModel.onAction(CodeGrantAction.WebViewRedirectRequest(uri.toString()))
    }

    private suspend fun handleEffect(effect: CodeGrantEffect, snackbarHostState: SnackbarHostState) {
        when (effect) {
            is CodeGrantEffect.ChromeTab -> {
                // The alias is enabled before the browser opens, so the redirect from the browser
                // can reach the app. The URL opens with a plain VIEW intent in whichever app
                // handles it.
                setRedirectComponent(ComponentEnabledState.ON)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(effect.url)))
            }
            is CodeGrantEffect.Finish -> {
                // Both finish variants end with RESULT_OK. The alias is left alone here because a
                // browser redirect has already turned it off in onRedirect.
                setResult(RESULT_OK)
                finish()
            }
            CodeGrantEffect.Abort -> {
                // Aborting also turns the alias off, which covers a browser sign-in that never
                // redirected back.
                setRedirectComponent(ComponentEnabledState.OFF)
                setResult(RESULT_CANCELED)
                finish()
            }
            is CodeGrantEffect.Error -> {
                // Only Retryable errors get a retry action. showSnackbar suspends until the
                // snackbar is dismissed or its action is tapped, so effects sent in the meantime
                // wait in the channel.
                val retry = if (effect is CodeGrantEffect.Retryable) getString(R.string.code_grant_retry) else null
                val result = snackbarHostState.showSnackbar(getString(effect.messageId), retry)
                if (result == SnackbarResult.ActionPerformed) {
                    // This retry re-sends the redirect that failed on an I/O error, or starts a
                    // fresh sign-in when none was kept.
                    viewModel.onAction(CodeGrantAction.RetryLoginWithAuthorizationCodeUri)
                }
            }
        }
    }

    /**
     * DONT_KILL_APP keeps the running process alive while the component's enabled state changes.
     */
    private fun setRedirectComponent(state: ComponentEnabledState) {
        packageManager.setComponentEnabledSetting(
            ComponentName(this, REDIRECT_COMPONENT),
            state.value,
            PackageManager.DONT_KILL_APP,
        )
    }

    companion object {
        /**
         * The manifest's activity alias that takes the redirect URI from the browser.
         */
        const val REDIRECT_COMPONENT = "com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantRedirect"
    }
}
