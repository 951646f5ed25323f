package com.meltarix.portal.android.lib.appmon.events

/**
 * Name of an error event (sent to the error pipeline).
 */
data class ErrorEventName(val name: String)
