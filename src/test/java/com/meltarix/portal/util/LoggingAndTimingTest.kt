/*
 * Checks under Robolectric that Timber lines reach debug.log in the app's files directory by
 * level, that TimeTracker measures labelled spans from a clock it is handed, and which exceptions
 * ExceptionUtil.shouldBeLogged lets through.
 */
package com.meltarix.portal.util

import android.accounts.AuthenticatorException
import java.io.File
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class LoggingAndTimingTest {

    @Test
    fun logLinesLandInTheDebugLogAtTheirLevel() {
        Timber.tag("Sync").w("slow answer")
        Timber.tag("Sync").e("no answer")
        Timber.tag("Sync").d("details")

        // The file is read right after logging, so the lines are expected to be written by then;
        // warnings show as WARNING, errors as SEVERE and debug lines not at all.
        val log = File(RuntimeEnvironment.getApplication().filesDir, "debug.log").readText()
        assertTrue(log, log.contains("WARNING Sync/slow answer"))
        assertTrue(log, log.contains("SEVERE Sync/no answer"))
        assertFalse(log, log.contains("details"))
    }

    @Test
    fun timeTrackerMeasuresLabelledDurations() {
        var now = 1000L
        // The overridden clock returns now, so each duration is exact: start at 1000, 1250 gives
        // 250, and end at 1400 gives 400, measured from the start, not from the intermediate call.
        val tracker = TimeTracker(object : TimeProvider() {
            override fun getUptimeMillis() = now
        })

        tracker.trackStart("sync")
        now = 1250L
        assertEquals(250L, tracker.trackIntermediate("sync"))
        now = 1400L
        assertEquals(400L, tracker.trackEnd("sync"))
        // A second end of the same label, like an unknown label, gives 0.
        assertEquals(0L, tracker.trackEnd("sync"))
        assertEquals(0L, tracker.trackIntermediate("unknown"))
    }

    @Test
    fun exceptionUtilLeavesOutTimeoutsInvalidGrantsAndCancelledJobs() {
        // A real TimeoutCancellationException from withTimeout; if the timeout did not fire, null
        // makes the !! fail.
        val timeout = runBlocking {
            try {
                withTimeout(1) { delay(1000) }
                null
            } catch (e: TimeoutCancellationException) {
                e
            }
        }!!

        assertFalse(ExceptionUtil.shouldBeLogged(timeout))
        assertFalse(ExceptionUtil.shouldBeLogged(AuthenticatorException("Perm.INVALID_GRANT")))
        assertFalse(ExceptionUtil.shouldBeLogged(IllegalStateException("Job was cancelled")))
        assertTrue(ExceptionUtil.shouldBeLogged(AuthenticatorException("Perm.OTHER")))
        assertTrue(ExceptionUtil.shouldBeLogged(IllegalStateException()))
    }
}
