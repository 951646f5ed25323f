/*
 * Builds toasts without showing them; callers must call show().
 */
package com.meltarix.portal.android.onlinestorage.utils.ui

import android.app.Activity
import android.widget.Toast

/**
 * The online storage's toasts.
 */
object StyledToast {
    @JvmStatic
    fun make(activity: Activity, text: String, duration: Int): Toast = Toast.makeText(activity, text, duration)

    /**
     * Same as the text overload, but it takes a string resource id.
     */
    @JvmStatic
    fun make(activity: Activity, textRes: Int, duration: Int): Toast = Toast.makeText(activity, textRes, duration)
}
