/*
 * Keeps two navigation flags in the default SharedPreferences. Each property reads its key on
 * every access and writes through apply, which updates memory at once and saves to disk in the
 * background.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

open class NavigationStore(context: Context) {

    companion object {
        private const val KEY_WAS_TIMELINE_LAST_VISITED = "navigationStore.wasTimelineLastActive"
        private const val KEY_HAS_SHOWED_ONBOARDING = "navigationStore.hasShowedOnboarding"
    }

    /**
     * Lazy, so the preferences are fetched only on first use.
     */
    private val preferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(context) }

    /**
     * Reads as true until a value has been stored, while hasShowedOnboarding reads as false.
     */
    open var isTimelineLastActive: Boolean
        get() = preferences.getBoolean(KEY_WAS_TIMELINE_LAST_VISITED, true)
        set(isTimelineLastActive) {
            preferences.edit()
                    .putBoolean(KEY_WAS_TIMELINE_LAST_VISITED, isTimelineLastActive)
                    .apply()
        }

    open var hasShowedOnboarding: Boolean
        get() = preferences.getBoolean(KEY_HAS_SHOWED_ONBOARDING, false)
        set(hasShownTimelineOnboarding) {
            preferences.edit()
                    .putBoolean(KEY_HAS_SHOWED_ONBOARDING, hasShownTimelineOnboarding)
                    .apply()
        }
}
