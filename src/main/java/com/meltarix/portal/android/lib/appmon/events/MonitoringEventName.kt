package com.meltarix.portal.android.lib.appmon.events

/**
 * Name of a monitoring event (sent to the event pipeline).
 */
data class MonitoringEventName(val name: String)
