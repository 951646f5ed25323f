package com.meltarix.portal.manager

import android.content.Context

/**
 * The traffic-control state the mail service has asked for (reduced or blocked requests), kept in
 * its own preferences file.
 */
class TrafficControlPreferencesWrapper(private val context: Context) {

    /**
     * Forgets every traffic-control restriction.
     */
    fun resetTrafficControl() {
        // clear() removes every key of the "traffic_control" file, whatever wrote it, and apply
        // writes in the background.
        context.getSharedPreferences(TRAFFIC_CONTROL_PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply()
    }

    private companion object {
        const val TRAFFIC_CONTROL_PREFERENCES = "traffic_control"
    }
}
