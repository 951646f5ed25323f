/*
 * Builds snackbars tinted with the theme's primary colour.
 */
package com.meltarix.portal.android.ui

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.color.MaterialColors
import com.google.android.material.snackbar.Snackbar

/**
 * Snackbars in the theme's primary colour.
 */
object ColoredSnackbar {

    @JvmStatic
    fun make(view: View, @StringRes text: Int, duration: Int): Snackbar =
        Snackbar.make(view, text, duration).apply {
            // The colour is resolved from the view's theme when the snackbar is made.
            setBackgroundTint(MaterialColors.getColor(view, com.google.android.material.R.attr.colorPrimary))
        }
}
