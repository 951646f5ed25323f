package com.meltarix.portal.util

import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

/**
 * This class is used to observe and log timing information of different parts of the application,
 * which can e.g. help to find bottlenecks and other issues.
 */
class TimeTracker(private val timeProvider: TimeProvider) {

    /**
     * Concurrent map, so timers may be started and ended from different threads. One start time is
     * kept per label.
     */
    private val startTimeMap = ConcurrentHashMap<String, Long>()

    fun trackStart(label: String) {
        val time = timeProvider.uptimeMillis
        Timber.v("Start timer for '%s' at %s", label, time)
        // Restarting a label overwrites its earlier start time.
        startTimeMap[label] = time
    }

    /**
     * Returns 0 for an unknown label. The timer keeps running.
     */
    fun trackIntermediate(label: String): Long {
        val startTime = startTimeMap[label]
        return startTime?.let {
            val time = timeProvider.uptimeMillis
            val diff = time - it
            Timber.v(
                "Intermediate timer for '%s' at %s. Tracked time so far is %s",
                label,
                time,
                diff,
            )
            diff
        } ?: 0
    }

    fun trackEnd(label: String): Long {
        // Removing the label ends the timer, so a second end call returns 0.
        val startTime = startTimeMap.remove(label)
        return startTime?.let {
            val time = timeProvider.uptimeMillis
            val diff = time - it
            Timber.v("End timer for '%s' at %s. Tracked time is %s", label, time, diff)
            diff
        } ?: 0
    }
}
