/*
 * Maps an update's staleness to a status colour in two forms: a colour resource id for views and a
 * theme colour for Compose. Both methods use the same mapping, so views and Compose screens show
 * matching colours.
 */
package com.meltarix.portal.helper.update

import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.meltarix.portal.android.looksui.LooksTheme
import com.meltarix.portal.helper.update.UpdateAvailabilityListener.Staleness
import de.web.mobile.android.mail.R

object UpdateStalenessHelper {
    @ColorRes
    fun getColorForStaleness(staleness: Staleness?) : Int {
        return when (staleness) {
            Staleness.MEDIUM -> R.color.warning
            Staleness.HIGH -> R.color.error
            // Unknown staleness is treated like LOW, so a null value shows the success colour
            // rather than a warning.
            Staleness.LOW, null -> R.color.success
        }
    }

    @Composable
    fun getComposeColorForStaleness(staleness: Staleness?) : Color {
        return when (staleness) {
            Staleness.MEDIUM -> LooksTheme.colors.warning
            Staleness.HIGH -> LooksTheme.colors.error
            Staleness.LOW, null -> LooksTheme.colors.success
        }
    }


}
