/*
 * Sealed, so AppMon.sendEvent can choose a pipeline with an exhaustive when. Each subclass reports
 * the name of its wrapped event name as its own name.
 */
package com.meltarix.portal.android.lib.appmon.events

/**
 * An AppMon event with its attributes.
 */
sealed class AppMonEvent {
    abstract val name: String
    abstract val attributes: Map<String, String>

    data class Monitoring(
        val eventName: MonitoringEventName,
        override val attributes: Map<String, String> = emptyMap(),
    ) : AppMonEvent() {
        override val name: String get() = eventName.name
    }

    data class Error(
        val eventName: ErrorEventName,
        override val attributes: Map<String, String> = emptyMap(),
    ) : AppMonEvent() {
        override val name: String get() = eventName.name
    }
}
