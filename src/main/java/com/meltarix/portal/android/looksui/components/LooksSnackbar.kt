/*
 * Draws a snackbar from Compose SnackbarData with fixed colours instead of the theme's, inset 12
 * dp from its container.
 */
package com.meltarix.portal.android.looksui.components

import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding

/**
 * The app's snackbar: the message on a dark bar, the action (if any) as a light text button.
 */
@Composable
fun LooksSnackbar(snackbarData: SnackbarData) {
    Snackbar(
        modifier = Modifier.padding(12.dp),
        backgroundColor = Color(0xFF323232),
        contentColor = Color.White,
        action = snackbarData.actionLabel?.let { label ->
            {
                // Without an action label the action lambda is null, so the Snackbar gets no
                // action slot; a click calls performAction, which makes the host's showSnackbar
                // return ActionPerformed.
                TextButton(onClick = { snackbarData.performAction() }) {
                    Text(label, color = Color(0xFF9FD2FF))
                }
            }
        },
    ) {
        Text(snackbarData.message)
    }
}
