/*
 * Tests the Tracking2 collector against configuration and a server that StubReader answers for.
 * configure writes the Tracking2 block of the remote configuration and the last send time, track
 * records one screen-view event, stored reads an account's pending events as JSON, and batches
 * reads the event posts StubReader received. Each test signs in its own account named after the
 * test, and batches keeps only posts whose first event carries that account's hashed id.
 */
package com.meltarix.portal.tracking2

import com.meltarix.portal.StubReader
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.tracking2.Tracking2Module
import com.meltarix.portal.android.mail.tracking2.event.ScreenViewEvent
import com.meltarix.portal.android.mail.tracking2.model.ApplicationArea
import com.meltarix.portal.android.mail.tracking2.model.BusinessEventType
import com.meltarix.portal.android.mail.tracking2.model.ContentName
import com.meltarix.portal.android.mail.tracking2.model.EventData
import com.meltarix.portal.android.mail.tracking2.model.PageType
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.login.signIn
import com.meltarix.portal.manager.Tracking2ConfigBlock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Tracking2Test {

    @get:Rule
    val testName = TestName()

    private val component = ComponentProvider.getApplicationComponent()
    /**
     * One collector for all tests; it keeps pending events per account uid.
     */
    private val collector = Tracking2Module.tracking2Component.provideCollector()
    private lateinit var accountId: AccountId

    /**
     * The single screen-view event recorded by every track call.
     */
    private val event = ScreenViewEvent(EventData(BusinessEventType.SCREEN_VIEW, ContentName.DEBUG_MENU, PageType.APPLICATION, ApplicationArea.MAIL))

    @Before
    fun setUp() {
        accountId = signIn(RuntimeEnvironment.getApplication(), testName.methodName)
    }

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * The remote configuration's Tracking2 values; the last sending is now unless [lastSent] says
     * otherwise.
     */
    private fun configure(tracking2: ConfigDocument.Tracking2, lastSent: Long = System.currentTimeMillis()) {
        // Exactly one Tracking2ConfigBlock is expected; single() throws otherwise.
        component.getConfigBlocks().filterIsInstance<Tracking2ConfigBlock>().single().persistConfiguration(ConfigDocument(tracking2 = tracking2))
        // By default the last send time is now, so the send interval counts from this call.
        io { component.getTracking2ConfigurationProvider().setLastSendTrackingTime(lastSent) }
    }

    private fun track(accountUid: String = accountId.uuid) = io {
        // Keeps consecutive events at least 2 ms apart, which is enough to pass a visit interval
        // of 0 seconds.
        Thread.sleep(2)
        collector.track(accountUid, event)
    }

    /**
     * Takes the current per-account map; an account with no entry yields an empty list, and each
     * stored string is parsed as JSON.
     */
    private fun stored(accountUid: String = accountId.uuid) = io { collector.eventsPerAccount.first()[accountUid].orEmpty().map(::JSONObject) }

    /**
     * Each received line is a path, a space and a JSON array of events; only Tracking2 event posts
     * are kept.
     */
    private fun batches() = StubReader.read("/tracking/_received").lines().filter { it.startsWith("/tracking/tracking2/events ") }
        .map { JSONArray(it.substringAfter(" ")) }.filter { it.getJSONObject(0).getString("hashedAccountId") == hashedAccountId() }

    private fun hashedAccountId() = component.getPreferences().getAccount(accountId.uuid)!!.hashedAccountId

    @Test
    fun theVisitIdIsKeptAcrossEventsAndRenewedOnceTheGapPassesTheVisitInterval() {
        configure(ConfigDocument.Tracking2(enabled = true))
        track()
        track()
        // With a 0-second visit interval, the 2 ms gap before the next event is expected to start
        // a new visit.
        configure(ConfigDocument.Tracking2(enabled = true, visitIntervalInSeconds = 0))
        track()

        val visits = stored().map { it.getString("visitId") }
        assertEquals(visits[0], visits[1])
        assertNotEquals(visits[1], visits[2])
    }

    @Test
    fun eventsAreStoredPerAccountWithTheirDataUpToTheMaximumAndExpiredOnesAreDropped() {
        // Tracking has not been enabled yet, so nothing is stored.
        track()
        assertEquals(emptyList<JSONObject>(), stored())

        configure(ConfigDocument.Tracking2(enabled = true, maxEventsCountToStore = 2))
        repeat(3) { track() }
        val other = signIn(RuntimeEnvironment.getApplication(), testName.methodName + "-other")
        // Tracked under a second account, whose events are counted separately from the first.
        track(other.uuid)
        val events = stored()
        assertEquals(1, events.size)
        assertEquals(1, stored(other.uuid).size)
        val data = events.single()
        // The event's fields are compared with the expected values in the same order as the keys
        // listed below.
        assertEquals(listOf("SCREEN_VIEW", "DEBUG_MENU", hashedAccountId(), RuntimeEnvironment.getApplication().packageName, "WEBDE", "mail-android"),
            listOf("businessEventType", "contentName", "hashedAccountId", "applicationId", "brand", "uaId").map(data::getString))
        assertTrue(data.getString("visitId").isNotEmpty() && data.getString("deviceModel").isNotEmpty())

        // With a 0-minute threshold every earlier event has expired, so across both accounts only
        // the new event remains.
        configure(ConfigDocument.Tracking2(enabled = true, expireThresholdInMinutes = 0))
        track()
        assertEquals(1, stored().size + stored(other.uuid).size)
    }

    @Test
    fun storedEventsGoInBatchesOnceTheSendIntervalPassedOrAtAFlushAndAFailedSendKeepsThem() {
        // The event endpoint answers 503 first, so the flush fails and the three events stay
        // stored.
        StubReader.post("/tracking/tracking2/_status", "503")
        configure(ConfigDocument.Tracking2(enabled = true, batchSize = 2))
        repeat(3) { track() }
        io { collector.flush(accountId.uuid).join() }
        assertEquals(3, stored().size)

        StubReader.post("/tracking/tracking2/_status", "200")
        io { collector.flush(accountId.uuid).join() }
        // Every batch holds at most batchSize events, that is two.
        assertEquals(listOf(2, 2, 1), batches().map { it.length() })
        assertEquals(0, stored().size)

        // Last sent one second ago with a one-second interval, so the interval has passed and the
        // next track sends without a flush; the wait ends at the fourth batch.
        configure(ConfigDocument.Tracking2(enabled = true, sendIntervalInSeconds = 1), lastSent = System.currentTimeMillis() - 1000)
        track()
        StubReader.awaitRead("/tracking/_received") { batches().size == 4 }
        assertEquals(0, stored().size)
    }
}
