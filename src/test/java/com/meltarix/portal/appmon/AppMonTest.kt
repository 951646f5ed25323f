/*
 * Checks that events sent through the mail AppMon proxy reach the stub server's recorded pipelines
 * only while the AppMon config block has the feature enabled, and that the uncaught exception
 * handler both reports a crash and passes it to the previously installed default handler. Each
 * test first counts how often an event name already occurs in a pipeline, acts, then polls until
 * the count grows, because delivery is asynchronous and the recorded pipeline may already hold
 * events from earlier runs.
 */
package com.meltarix.portal.appmon

import androidx.preference.PreferenceManager
import com.meltarix.portal.StubReader
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.AppMonConfigBlock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppMonTest {

    /**
     * Backed by the app's default shared preferences; the test relies on the proxy seeing what
     * persistConfiguration writes there.
     */
    private val configBlock = AppMonConfigBlock(
        dagger.Lazy { PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()) },
    )
    private val proxy = ComponentProvider.getApplicationComponent().getMailAppMonProxy()

    /**
     * Counts matches of the literal "name":"<name>" in the raw text of a recorded pipeline; name
     * goes into the regex unescaped, so regex metacharacters in it act as pattern syntax.
     */
    private fun count(pipeline: String, name: String) =
        Regex("\"name\":\"$name\"").findAll(StubReader.read("/appmon/$pipeline")).count()

    /**
     * Same match, but StubReader.awaitRead keeps reading until the count reaches expected, and the
     * test then inspects the text it returns.
     */
    private fun awaitCount(pipeline: String, name: String, expected: Int) =
        StubReader.awaitRead("/appmon/$pipeline") { Regex("\"name\":\"$name\"").findAll(it).count() >= expected }

    @Test
    fun eventsReachAppMonOnlyWhileTheFeatureIsOn() {
        val before = count("app-events", "user_locked")

        // The event sent while disabled is expected to be dropped, so the count ends at before +
        // 1, not before + 2.
        configBlock.persistConfiguration(ConfigDocument(appMon = ConfigDocument.AppMon(enabled = false)))
        proxy.sendEvent(AppMonEvents.USER_LOCKED)
        configBlock.persistConfiguration(ConfigDocument(appMon = ConfigDocument.AppMon(enabled = true)))
        proxy.sendEvent(AppMonEvents.USER_LOCKED)
        proxy.sendEvent(AppMonEvents.INSERTING_DRAFT_FAILED, "disk full")

        // Wait first, then assert exact equality, so a late delivery of the disabled event would
        // still fail the test.
        awaitCount("app-events", "user_locked", before + 1)
        assertEquals(before + 1, count("app-events", "user_locked"))
        // The error pipeline entry is expected to carry the extra argument as its reason and the
        // AppMon app id.
        val errors = awaitCount("app-errors", "mail_submission_insert_draft_failed", 1)
        assertTrue(errors, errors.contains("\"reason\":\"disk full\""))
        assertTrue(errors, errors.contains("\"appId\":\"appmon-mail\""))
    }

    @Test
    fun uncaughtExceptionIsReportedThenHandedOn() {
        configBlock.persistConfiguration(ConfigDocument(appMon = ConfigDocument.AppMon(enabled = true)))
        val before = count("app-errors", "uncaught_fatal_exception")
        val handedOn = mutableListOf<Throwable>()
        // Saved and restored in finally so the recording handler does not leak into other tests on
        // the same runner.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Installed before setup, because the test expects setup to hand crashes on to the default
        // handler present at that moment.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        try {
            val handler = AppMonUncaughtExceptionHandler.setup(proxy)
            val crash = IllegalStateException("crash")

            // Called directly instead of throwing, so the test thread keeps running to assert.
            handler.uncaughtException(Thread.currentThread(), crash)

            awaitCount("app-errors", "uncaught_fatal_exception", before + 1)
            assertEquals(before + 1, count("app-errors", "uncaught_fatal_exception"))
            assertSame(crash, handedOn.single())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
