package com.meltarix.portal.android.looksui

import androidx.compose.ui.graphics.Color

/**
 * The app's Compose design colours; they match the colour resources of the same names.
 */
object LooksTheme {

    /**
     * The alpha byte 0xFF makes each colour fully opaque.
     */
    val colors = LooksColors(warning = Color(0xFFE65100), error = Color(0xFFC62828), success = Color(0xFF2E7D32))
}

data class LooksColors(val warning: Color, val error: Color, val success: Color)
