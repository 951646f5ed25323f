/*
 * Shows the sign-in page in a WebView and passes its URL, page-finished and main-frame error
 * events to a CodeGrantWebViewCallback. The screen owns one piece of state, the load progress: the
 * chrome client writes it and the progress bar reads it while state.isLoading is true. The view's
 * tag holds the last URL loaded, so a recomposition loads state.url only when that URL has
 * changed. A non-null state.error becomes a dialog, which offers a retry button only for
 * CodeGrantEffect.Retryable errors.
 */
package com.meltarix.portal.android.mail.login.authcodegrant

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.annotation.StringRes
import androidx.compose.material.AlertDialog
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import de.web.mobile.android.mail.R

/**
 * What the sign-in page's web view reports.
 */
interface CodeGrantWebViewCallback {
    /**
     * Returns true when the app takes the URL (the redirect) instead of the web view.
     */
    fun shouldOverrideUrlLoading(url: String): Boolean

    /**
     * Called after each page load finishes, with that page's URL, just before the screen asks for
     * focus on the view.
     */
    fun onPageFinished(url: String)

    /**
     * Called only when the main document fails to load; failed images, scripts and other
     * subresources never reach it.
     */
    fun onReceivedError(url: String)
}

/**
 * A callback that takes nothing, for the screen's preview.
 */
private val previewWebViewCallback = object : CodeGrantWebViewCallback {
    // Returning false lets the web view load every URL itself, so the preview never redirects.
    override fun shouldOverrideUrlLoading(url: String) = false

    override fun onPageFinished(url: String) = Unit

    override fun onReceivedError(url: String) = Unit
}

/**
 * The sign-in page in a web view under a bar with back, reload and new-code actions, and the page's
 * loading progress while it loads; an error that
 * stopped the page shows as a dialog, with a retry where the error allows one.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun CodeGrantWebViewScreen(
    state: CodeGrantState,
    webViewCallback: CodeGrantWebViewCallback,
    onRefresh: () -> Unit,
    onNavigateBack: () -> Unit,
    onErrorDialogRetry: () -> Unit,
    onErrorDialogDismiss: () -> Unit,
    onReceiveNewCode: () -> Unit,
) {
    // Remembered so one focus manager lasts across recompositions; it gets the view after every
    // finished page.
    val focusManager = remember { CodeGrantWebViewFocusManager() }
    // Load progress from 0f to 1f; because it is Compose state, each write from the chrome client
    // recomposes the progress bar.
    var progress by remember { mutableFloatStateOf(0f) }
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(stringResource(R.string.code_grant_title)) },
            navigationIcon = { BarButton(R.string.code_grant_back, onNavigateBack) },
            actions = {
                BarButton(R.string.code_grant_reload, onRefresh)
                BarButton(R.string.code_grant_new_code, onReceiveNewCode)
            },
        )
        if (state.isLoading) {
            // A determinate bar that shows the last fraction the web view reported.
            LinearProgressIndicator(progress = progress, modifier = Modifier.fillMaxWidth())
        }
        // The factory builds and configures the WebView once; update runs on the first composition
        // and again on each recomposition.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    webChromeClient = object : WebChromeClient() {
                        override fun onProgressChanged(view: WebView, newProgress: Int) {
                            // The web view reports whole percents from 0 to 100, so 45 becomes
                            // 0.45f.
                            progress = newProgress / 100f
                        }
                    }
                    webViewClient = object : WebViewClient() {
                        // A true result from the callback stops the web view loading that URL,
                        // which is how the app takes over the redirect.
                        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                            webViewCallback.shouldOverrideUrlLoading(request.url.toString())

                        override fun onPageFinished(view: WebView, url: String) {
                            webViewCallback.onPageFinished(url)
                            focusManager.requireFocus(view)
                        }

                        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                            // Subresource failures are ignored so that a single broken image does
                            // not show the error dialog.
                            if (request.isForMainFrame) webViewCallback.onReceivedError(request.url.toString())
                        }
                    }
                }
            },
            update = { webView ->
                if (webView.tag != state.url) {
                    // The tag is set before loading, so a later recomposition with the same URL,
                    // for example 'a' then 'a' again, loads nothing.
                    webView.tag = state.url
                    webView.loadUrl(state.url)
                }
            },
        )
    }
    // Both the dialog's outside dismissal and its cancel button call onErrorDialogDismiss.
    state.error?.let { error ->
        AlertDialog(
            onDismissRequest = onErrorDialogDismiss,
            text = { Text(stringResource(error.messageId)) },
            confirmButton = {
                if (error is CodeGrantEffect.Retryable) {
                    // Without a Retryable error the confirm slot stays empty, leaving only cancel.
                    TextButton(onClick = onErrorDialogRetry) { Text(stringResource(R.string.code_grant_retry)) }
                }
            },
            dismissButton = {
                TextButton(onClick = onErrorDialogDismiss) { Text(stringResource(android.R.string.cancel)) }
            },
        )
    }
}

/**
 * Top-bar text button that takes LocalContentColor, so it matches the bar's other content instead
 * of the default button colour.
 */
@Composable
private fun BarButton(@StringRes label: Int, onClick: () -> Unit) {
    TextButton(onClick = onClick, colors = ButtonDefaults.textButtonColors(contentColor = LocalContentColor.current)) {
        Text(stringResource(label))
    }
}

/**
 * Preview content with fixed state and no-op callbacks.
 */
@Composable
private fun CodeGrantWebViewScreenPreview() {
    // Fixed state with a URL and no error, so no dialog appears, and callbacks that do nothing.
    CodeGrantWebViewScreen(
        state = CodeGrantState(
            url = "http://google.com/"
        ),
        webViewCallback = previewWebViewCallback,
        onRefresh = {},
        onNavigateBack = {},
        onErrorDialogRetry = {},
        onErrorDialogDismiss = {},
        onReceiveNewCode = {}
    )
}
