package com.meltarix.portal.android.lib.appmon.events

/**
 * One measured duration (sent to the performance pipeline).
 */
data class SingleDurationEvent(val name: String, val durationMillis: Long)
