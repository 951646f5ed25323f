/*
 * Shows a long snackbar with a string resource on the given view.
 */
package com.meltarix.portal.android.onlinestorage.utils.ui

import android.view.View
import com.google.android.material.snackbar.Snackbar

class CloudSnackbar {
    fun show(view: View, textRes: Int) {
        Snackbar.make(view, textRes, Snackbar.LENGTH_LONG).show()
    }
}
