package com.meltarix.portal.android.mail.login.authcodegrant

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsCodeGrantWebViewScreen1 {

    /**
     * Preview content with fixed state and no-op callbacks; exposed only through getLambda.
     */
    private val lambda: @Composable () -> Unit = {
        CodeGrantWebViewScreen(
            state = CodeGrantState(
                url = "http://google.com/"
            ),
            webViewCallback = previewChimeraCallback,
            onRefresh = {},
            onNavigateBack = {},
            onErrorDialogRetry = {},
            onErrorDialogDismiss = {},
            onReceiveNewCode = {}
        )
    }

    internal fun getLambda(): @Composable () -> Unit {
        return lambda
    }
}
