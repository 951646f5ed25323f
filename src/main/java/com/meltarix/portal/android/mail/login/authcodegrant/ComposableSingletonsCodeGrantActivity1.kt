package com.meltarix.portal.android.mail.login.authcodegrant

import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import com.meltarix.portal.android.looksui.components.LooksSnackbar

internal object ComposableSingletonsCodeGrantActivity1 {

    /**
     * A single shared snackbar lambda, so every snackbar host reuses the same composable instance.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val lambda: @Composable (SnackbarData) -> Unit = { snackbarData ->
        LooksSnackbar(snackbarData)
    }
}
