/*
 * Converts dp to whole pixels by the screen density, rounded: 10 dp at density 1.5 gives 15.
 */
package com.meltarix.portal.android.lib.util

import android.content.Context
import kotlin.math.roundToInt

object DeviceUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
