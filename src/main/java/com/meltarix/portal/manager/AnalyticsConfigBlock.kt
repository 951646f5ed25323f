/*
 * Persists the two analytics tracking flags from a configuration document and reads them back,
 * each defaulting to false. A missing analytics section removes both keys, so the getters then
 * fall back to false instead of keeping the old values.
 */
package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy
import timber.log.Timber

class AnalyticsConfigBlock(val preferences: Lazy<SharedPreferences>) : ConfigBlock<ConfigDocument> {
    override fun postConfigHook() {
        // Nothing to do on change
    }

    @SuppressLint("ApplySharedPref")
    override fun persistConfiguration(configDocument: ConfigDocument) {
        val analytics = configDocument.analytics
        // Logged before the null check, so a missing section logs the text "null".
        Timber.d("Got analytics settings configuration: %s", analytics.toString())
        val editor = preferences.get().edit()
        if (analytics != null) {
            editor.putBoolean(SCREEN_TIME_TRACKING_ENABLED, analytics.screenTimeTrackingEnabled)
            editor.putBoolean(
                MAIL_SYNC_ERROR_TRACKING_ENABLED,
                analytics.mailSyncErrorTrackingEnabled
            )
        } else {
            editor.remove(SCREEN_TIME_TRACKING_ENABLED)
            editor.remove(MAIL_SYNC_ERROR_TRACKING_ENABLED)
        }

        // The commit runs after either branch, so removals are written synchronously just like new
        // values.
        editor.commit()
    }

    fun isScreenTimeTrackingEnabled(): Boolean {
        return preferences.get().getBoolean(SCREEN_TIME_TRACKING_ENABLED, false)
    }

    fun isMailSyncErrorTrackingEnabled(): Boolean {
        return preferences.get().getBoolean(MAIL_SYNC_ERROR_TRACKING_ENABLED, false)
    }

    companion object {
        private const val SCREEN_TIME_TRACKING_ENABLED = "screen_time_tracking.enabled"
        private const val MAIL_SYNC_ERROR_TRACKING_ENABLED = "mail_sync_error_tracking.enabled"
    }
}
