/*
 * Checks several online-storage rules directly on app classes under Robolectric, without opening a
 * screen. The rules covered are which external share and pin a resource belongs to, how daily
 * search counts are converted, what the container's event streams emit, how the pin lock store
 * behaves, and how settings items compare and a license notice renders. Most tests only build
 * objects and assert on what they return. The event-stream test first resets the process-wide
 * EventBus with startAsFreshProcess, because EventBus subscribers persist across tests in the same
 * process.
 */
package com.meltarix.portal.onlinestorage

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.onlinestorage.account.events.AccountSelectedEvent
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogResult
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseCount
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseDailyAggregation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.OperationFinishedEvent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation.MoveResourcesOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation.RenameResourceOperation
import com.meltarix.portal.android.onlinestorage.preferences.PinlockStore
import com.meltarix.portal.android.onlinestorage.preferences.SettingsItem
import com.meltarix.portal.android.onlinestorage.preferences.about.ODbLicense
import com.meltarix.portal.android.onlinestorage.search.DailyAggregationResponseConverter
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContext
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextProvider
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin
import de.psdev.licensesdialog.NoticesHtmlBuilder
import de.psdev.licensesdialog.model.Notice
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CloudRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentProvider.getApplicationComponent()

    /**
     * Builds a resource whose id and name are both [id], under ROOT; only the id and creation time
     * vary, so resource("ROOT") and resource("ROOT", 5) differ in creation time alone, which the
     * share test relies on.
     */
    private fun resource(id: String, createdMillis: Long = 0) = Resource(id, id, null, "ROOT", true, createdMillis, null)

    @Test
    fun externalSharesKeepTheirPinAndTheirResourcesShareAndRootsGoByCreationTime() {
        // Two shares of the same owner that differ only by hash; holiday gets pin 1234 and work
        // gets none.
        val provider = ExternalShareContextProvider()
        val holiday = ExternalShareContext("owner", "hash1")
        val work = ExternalShareContext("owner", "hash2")
        provider.addExternalShare(holiday, "1234")
        provider.addExternalShare(work, null)
        // Both shares hold a resource with id ROOT: holiday's was created at 5 and work's at 0,
        // and holiday also holds r1.
        provider.addExternalResources(listOf(resource("r1"), resource("ROOT", 5)), holiday)
        provider.addExternalResources(listOf(resource("ROOT")), work)

        // A resource maps to the share it was added with and comes back with that share's pin. The
        // two ROOT entries resolve to different shares, so roots are matched by creation time as
        // well as id, and work's missing pin stays null.
        assertEquals(ExternalShareContextWithPin(holiday, "1234"), provider.getExternalResourceShareContextAndPin(resource("r1")))
        assertEquals(ExternalShareContextWithPin(holiday, "1234"), provider.getExternalResourceShareContextAndPin(resource("ROOT", 5)))
        assertEquals(ExternalShareContextWithPin(work, null), provider.getExternalResourceShareContextAndPin(resource("ROOT")))
        // r2 was never added, so it is not external and its lookup returns null rather than
        // throwing.
        assertFalse(provider.isResourceExternal(resource("r2")))
        assertNull(provider.getExternalResourceShareContextAndPin(resource("r2")))
    }

    @Test
    fun dailyCountsComeNewestFirstAndTheContainersStreamsCarryTheirEvents() {
        val converter = DailyAggregationResponseConverter()
        // The createdate map lists the days out of order: 12-01 with count 2, then 12-03 with
        // count 5.
        val days = converter.convertResponseToDailyAggregation(
            ResponseDailyAggregation(mapOf("createdate" to mapOf("2026-12-01" to ResponseCount(2), "2026-12-03" to ResponseCount(5)))),
        )
        // Expected dates are parsed at midnight GMT, so the equality below holds only if the
        // converter also reads day keys in GMT.
        val day = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("GMT") }
        // Newest first: 12-03 with 5 comes before 12-01 with 2.
        assertEquals(listOf(day.parse("2026-12-03") to 5, day.parse("2026-12-01") to 2), days.toList())
        // A null response gives an empty result, and so does a response without a createdate
        // facet.
        assertTrue(converter.convertResponseToDailyAggregation(null).isEmpty())
        assertTrue(converter.convertResponseToDailyAggregation(ResponseDailyAggregation(mapOf("size" to emptyMap()))).isEmpty())
        // A key that is not a yyyy-MM-dd date throws ParseException instead of being skipped.
        assertThrows(ParseException::class.java) {
            converter.convertResponseToDailyAggregation(ResponseDailyAggregation(mapOf("createdate" to mapOf("yesterday" to ResponseCount(1)))))
        }

        // Drops subscribers and sticky events left by earlier tests, so the operation events
        // posted below reach only what this app registers.
        startAsFreshProcess()
        val events = component.getContainerEvents()
        val accounts = events.accountChangesObservable().test()
        val selected = events.accountSelectedObservable().test()
        val folderChanges = events.folderChangesObservable().test()
        val renames = events.resourceRenameObservable("list").test()
        val timeline = events.timelineAlteredObservable().test()
        val connectivity = events.internetConnectivityObservable().test()
        val accountId = AccountId("containerEvents")
        // Selecting the same account twice yields one account-change event but two selected
        // events, as the assertions below show.
        component.onlineStorageAccountManager.selectAccount(HostAccount(accountId.value))
        component.onlineStorageAccountManager.selectAccount(HostAccount(accountId.value))
        val move = MoveResourcesOperation(accountId, listOf("a"), "b")
        // A rename and a move both finish, but only the move reaches the folder-change stream.
        EventBus.getDefault().post(OperationFinishedEvent.createSuccess(RenameResourceOperation(accountId, "a", "c")))
        EventBus.getDefault().post(OperationFinishedEvent.createSuccess(move))
        // A result posted under the key other is not seen by the stream opened for list; only y
        // arrives.
        component.resourceNameDialogEventBus.post("other", ResourceNameDialogResult("x"))
        component.resourceNameDialogEventBus.post("list", ResourceNameDialogResult("y"))
        // One post yields exactly one timeline event.
        component.timelineAlteredEventBus.post()

        accounts.assertValues(GenericAccountEvent(accountId))
        selected.assertValues(AccountSelectedEvent(accountId), AccountSelectedEvent(accountId))
        assertEquals(listOf(move), folderChanges.values().map { it.operation })
        renames.assertValues(ResourceNameDialogResult("y"))
        timeline.assertValueCount(1)
        // The connectivity stream emits even though nothing here posts to it.
        assertTrue(connectivity.values().isNotEmpty())
        listOf(accounts, selected, folderChanges).forEach { it.dispose() }
    }

    @Test
    fun thePinLockHoldsOnlyWithAPinAndClearsWhole() {
        val store = PinlockStore(app)
        // Locking before any pin is set has no effect.
        store.setLocked()
        assertFalse(store.isLocked())
        // Once locking is activated with a pin, setLocked holds until setUnlocked.
        store.activateLocking("1357")
        store.setLocked()
        assertTrue(store.isLocked())
        store.setUnlocked()
        assertFalse(store.isLocked())
        // Calling clear while locked resets everything at once: locking is deactivated, the pin
        // reads empty, and neither the lock nor biometric protection stays on.
        store.setLocked()
        store.clear()
        assertEquals(false to "", store.isLockActivated() to store.pin)
        assertFalse(store.isLocked() || store.isBiometricProtectionEnabled())
    }

    @Test
    fun dividersAreAllEqualAndTheOdblEntryShowsItsSummary() {
        // Every Divider equals every other Divider, while a Divider never equals a Setting.
        assertEquals(SettingsItem.Divider(), SettingsItem.Divider())
        assertFalse(SettingsItem.Divider() == SettingsItem.Setting(0, "Title", {}))
        // The ODbLicense notice must render with its name and with the trimmed text of the raw
        // cloud_odbl_v10_summary resource, so the summary shown comes from that file. The full
        // HTML serves as the failure message.
        val notice = Notice("OpenStreetMap data", "https://www.openstreetmap.org", "OpenStreetMap contributors", ODbLicense())
        val html = NoticesHtmlBuilder.create(app).setNotice(notice).build()
        assertTrue(html, html.contains("OpenStreetMap data") && html.contains(app.resources.openRawResource(
            com.meltarix.portal.android.onlinestorage.module.R.raw.cloud_odbl_v10_summary).bufferedReader().readText().trim()))
    }
}
