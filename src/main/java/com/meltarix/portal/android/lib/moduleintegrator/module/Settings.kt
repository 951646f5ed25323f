/*
 * Lets a module offer an intent that opens its settings screen; by default it offers none.
 */
package com.meltarix.portal.android.lib.moduleintegrator.module

import android.content.Context
import android.content.Intent

/**
 * A module's settings screen.
 */
interface Settings {
    fun getIntentToSettingsActivity(context: Context): Intent? = null
}
