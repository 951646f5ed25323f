/*
 * Drives the host activity's debug drawer under Robolectric and checks that each panel's controls
 * reach the stores, databases, workers, stub server requests and activities behind them. Each test
 * gets a freshly signed-in user named after the test method and a host activity with the end
 * drawer already open. Panel views are looked up inside the drawer, and every click or text entry
 * is followed by a read of the matching preference, data store, DAO or stub endpoint. Asynchronous
 * effects are awaited with idleUntil before the assertions, and suspending or blocking reads go
 * through io.
 */
package com.meltarix.portal.debug

import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.meltarix.portal.MailApplication
import com.meltarix.portal.StubReader
import com.meltarix.portal.android.database.utils.Generator
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.lib.moduleintegrator.module.Push
import com.meltarix.portal.android.mail.mailsync.datasource.SyncPreferences
import com.meltarix.portal.android.mail.tracking2.Tracking2Module
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.login.idleUntil
import com.meltarix.portal.login.signIn
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellDebugPreferences
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.modules.AttentionMessageSharedPreferences
import com.meltarix.portal.modules.ModuleType
import com.meltarix.portal.modules.ModulesAdapter
import com.meltarix.portal.pcl.RequestPCLWorker
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.worker.DownloadConfigWorker
import com.meltarix.portal.worker.DownloadFAQConfigWorker
import com.meltarix.portal.worker.DownloadOnboardingWizardConfigWorker
import com.meltarix.portal.worker.DownloadTrustedDialogConfigWorker
import com.meltarix.portal.worker.LOCAL_PCL_PREFERENCES
import com.meltarix.portal.worker.LocalPCLWorker
import de.web.mobile.android.mail.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DebugDrawerTest {

    @get:Rule
    val testName = TestName()

    private val app = RuntimeEnvironment.getApplication() as MailApplication
    private val component = ComponentProvider.getApplicationComponent()
    private lateinit var controller: ActivityController<HostActivity>
    private lateinit var activity: HostActivity

    /**
     * A debuggable build, as a tester runs it: the host gets the debug drawer.
     */
    @Before
    fun setUp() {
        // The debuggable flag is set before the activity is built, because the check happens when
        // the host sets itself up.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // Signing in with the method name gives each test its own account and its own stub server
        // state.
        signIn(app, testName.methodName)
        controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        activity = controller.get()
        // Opening without animation leaves the drawer open at once, so the tests can click its
        // views straight away.
        activity.findViewById<DrawerLayout>(R.id.hostDrawerLayout).openDrawer(GravityCompat.END, false)
    }

    /**
     * The lookup is scoped to the debug drawer view, so an id also used elsewhere in the host
     * resolves to the drawer's copy.
     */
    private fun <T : View> panel(id: Int): T = activity.findViewById<View>(R.id.hostDebugDrawer).findViewById(id)

    /**
     * Runs a suspending block on the IO dispatcher and blocks the test thread until it returns,
     * which keeps database and data store reads off the main looper.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun theAdvertisementPanelStoresWhatTheConfigBlockReadsDeletesAllAdsAndOpensTheAdInspector() {
        // single() fails the test unless exactly one advertisement config block is registered.
        val configBlock = component.getConfigBlocks().filterIsInstance<AdvertisementConfigBlock>().single()
        panel<CheckBox>(R.id.debug_iba_on_demand).performClick()
        assertTrue(configBlock.fetchAdsOnEnteringSmartCategory())
        panel<CheckBox>(R.id.chk_enable_set_iba_expiry_date).performClick()
        panel<EditText>(R.id.ed_debug_iba_expire_at).setText("5000")
        panel<Button>(R.id.btn_save_new_expire_at).performClick()
        assertEquals("Saved successfully!", ShadowToast.getTextOfLatestToast())
        // With 5000 saved as the override, the expected result is currentTime plus that value:
        // 1000 + 5000 = 6000. The server's 60000 is not used.
        assertEquals(6000L, configBlock.getIBAExpiryDate(ibaExpiresAt = 60_000L, currentTime = 1000L))

        panel<EditText>(R.id.debug_iba_timeout).setText("1234")
        // The timeout is read from preferences only after the drawer closes, so the test expects
        // the field's value to be written by then.
        activity.findViewById<DrawerLayout>(R.id.hostDrawerLayout).closeDrawer(GravityCompat.END, false)
        val debugPreferences = app.getSharedPreferences(AdvertisementModule.ADVERTISEMENT_DEBUG_PREFERENCES, 0)
        assertEquals(1234L, debugPreferences.getLong(AdvertisementModule.IBA_DEBUG_TIMEOUT_DEBUG, 0))

        val adDao = component.getInboxAdRoomDatabase().inboxAdDao()
        // Seeds one ad for account "uuid" so the delete button has something to remove.
        io { adDao.clearExistingInboxAdsAndInsertNewOnes("uuid", listOf(Generator.inboxAdData(accountUid = "uuid")), "inbox") }
        panel<Button>(R.id.btn_ad_iba_delete_all_ads).performClick()
        // Deletion runs asynchronously, so the test waits until the blocking DAO read returns an
        // empty list.
        idleUntil { io { adDao.getAllInboxAdByAccountUuidBlocking("uuid") }.isEmpty() }
        assertTrue(io { adDao.getAllInboxAdByAccountUuidBlocking("uuid") }.isEmpty())

        panel<Button>(R.id.ad_inspection).performClick()
        // No ad inspector is available in the test environment, so the drawer is expected to
        // report that in a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No ad inspector"))
    }

    @Test
    fun theSmadi2PanelStoresItsSwitchesAndSendsADummyRequest() {
        val dataStore = component.getSmadi2DataStoreManager()
        // The dummy-request button starts out disabled while Smadi2 is off.
        idleUntil { !panel<Button>(R.id.smadi2_send_dummy_request).isEnabled }
        // The tester leaves the app once and comes back.
        controller.pause().stop().restart().start().resume()
        panel<SwitchCompat>(R.id.debug_smadi2_enabled_switch).performClick()
        // Turning Smadi2 on is expected to enable the dummy-request button.
        idleUntil { panel<Button>(R.id.smadi2_send_dummy_request).isEnabled }
        panel<SwitchCompat>(R.id.debug_smadi2_debug_adition_enabled_switch).performClick()
        idleUntil { io { dataStore.debugDrawerIsDebugAditionEnabledFlow.first() } }
        assertTrue(io { dataStore.debugDrawerIsSmadi2EnabledFlow.first() })

        // Each call re-reads the stub server's log of received ad requests, so growth can be
        // detected after the click.
        val received = { JSONArray(StubReader.read("/inboxads/_received")) }
        val before = received().length()
        panel<Button>(R.id.smadi2_send_dummy_request).performClick()
        idleUntil { received().length() > before }
        // The newest request is the last array entry, and it must carry the debug switch and the
        // dummy device model.
        val body = received().let { it.getJSONObject(it.length() - 1) }.getJSONObject("body")
        assertTrue(body.getBoolean("onlyDebugAdition"))
        assertEquals("dummy", body.getJSONObject("deviceContext").getString("model"))
    }

    @Test
    fun theSwipeRegistrationMailSyncBadgesAndNewsPanelsStoreTheirValuesAndTheTestPushReachesEveryModule() {
        val pushTypes = mutableListOf<String?>()
        // Adds a recording module to the modules list so the test push can be observed. Its
        // handler appends each intent's "type" extra.
        app.getModulesManager().allModules += ModulesAdapter(
            object : ModuleApi {
                override val fragments = object : Fragments {
                    override fun getMainFragment(bundle: Bundle?) = null
                }
                override val push = object : Push {
                    override fun handlePushMessage(intent: Intent) {
                        pushTypes += intent.getStringExtra("type")
                    }
                }
            },
            app, false, ModuleType.NEWS_READER, "recorder", 0,
        )
        panel<CheckBox>(R.id.debug_swipe_2_upsell_switch).performClick()
        // A value too large for an Int is typed first, and the assertion below expects only the
        // later "3" to be stored.
        panel<EditText>(R.id.number_of_swipes_text).setText("99999999999")
        panel<EditText>(R.id.number_of_swipes_text).setText("3")
        panel<EditText>(R.id.variant_text).setText("B")
        panel<CheckBox>(R.id.debug_registration_override_enabled).performClick()
        panel<EditText>(R.id.debug_registration_url).setText("http://127.0.0.1:18080/register")
        panel<CheckBox>(R.id.debug_mail_sync_override).performClick()
        panel<EditText>(R.id.debug_mail_sync_page_size).setText("20")
        panel<EditText>(R.id.debug_mail_sync_max_sync_point).setText("200")
        panel<CheckBox>(R.id.showBadgeInNewsCheckBox).performClick()
        panel<CheckBox>(R.id.debug_news_base_url_switch).performClick()
        panel<EditText>(R.id.debug_news_base_url).setText("http://127.0.0.1:18080/news/debug")
        // Sends the test notification that the final assertion expects to reach the recording
        // module.
        panel<Button>(R.id.debug_news_create_test_notification).performClick()
        // The fields are read back only after the drawer closes, so they are expected to be stored
        // by then.
        activity.findViewById<DrawerLayout>(R.id.hostDrawerLayout).closeDrawer(GravityCompat.END, false)

        val swipe2Upsell = Swipe2UpsellDebugPreferences(app)
        assertEquals(Triple(true, 3, "B"), Triple(swipe2Upsell.isSwipe2UpsellEnabled, swipe2Upsell.numberOfSwipes, swipe2Upsell.variant))
        val registration = app.getSharedPreferences("registration_debug", 0)
        assertTrue(registration.getBoolean("registration_override_debug_enabled", false))
        assertEquals("http://127.0.0.1:18080/register", registration.getString("registration_debug_url", null))
        val sync = SyncPreferences(app)
        assertEquals(Triple(true, 20, 200), Triple(sync.isDebugOverrideEnabled, sync.debugPageSize, sync.debugSyncPoint))
        assertTrue(AttentionMessageSharedPreferences(app).getDebugNewsBadgeMode())
        val news = app.getSharedPreferences(NewsSettingsModule.NEWS_DEBUG_PREFERENCES, 0)
        assertTrue(news.getBoolean(NewsSettingsModule.NEWS_DEBUG_URL_SWITCH, false))
        assertEquals("http://127.0.0.1:18080/news/debug", news.getString(NewsSettingsModule.NEWS_BASE_URL, null))
        // Exactly one push reached the recorder, with type "NEWS".
        assertEquals(listOf("NEWS"), pushTypes)
    }

    @Test
    fun theJobsPanelStartsEachWorkerAndTheirWorkHappens() {
        val uuid = component.getPreferences().getDefaultAccount()!!.uuid
        // Work under a worker's unique name counts as ended when every entry has finished, or is
        // enqueued again after at least one run, that is, waiting to retry.
        val ended = { worker: Class<*> ->
            WorkManager.getInstance(app).getWorkInfosForUniqueWork(worker.name).get()
                .all { it.state.isFinished || it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0 }
        }
        val startWorkers = listOf(DownloadConfigWorker::class.java, DownloadFAQConfigWorker::class.java, DownloadTrustedDialogConfigWorker::class.java)
        // The workers started at launch must settle first, or their requests would raise the
        // baseline counts taken below.
        idleUntil { startWorkers.all(ended) }
        val bundles = listOf("mail-config", "mail-onboarding-wizard", "mail-faq", "mail-trusted-dialog")
        // Counts how many requests the stub server has logged for each of the four config bundles.
        val asked = { bundles.map { JSONArray(StubReader.read("/cocos/_received/$it")).length() } }
        val askedBefore = asked()
        // The stub PCL endpoint for this user will answer with one entry whose id is "welcome".
        StubReader.post("/pcl/_set/${testName.methodName}", """[{"id": "welcome"}]""")
        // With account sync and notifications both off, the local PCL worker is expected to store
        // exactly the two entries asserted below.
        ContentResolver.setMasterSyncAutomatically(false)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)

        // Clicks all eight job buttons. The smart wizard button starts an activity instead of a
        // worker.
        listOf(
            R.id.start_pcl_job, R.id.start_config_dl_job, R.id.start_onboarding_wizard_config_dl_job, R.id.start_local_pcl_job,
            R.id.start_faq_config, R.id.start_trusted_dialog_config, R.id.start_iapfs_request, R.id.start_smart_wizard_config,
        ).forEach { panel<Button>(it).performClick() }
        val workers = startWorkers + listOf(DownloadOnboardingWizardConfigWorker::class.java, RequestPCLWorker::class.java, LocalPCLWorker::class.java)
        // Waits until all six workers have ended and each bundle has been requested at least once
        // more than at the baseline.
        idleUntil { workers.all(ended) && asked().zip(askedBefore).all { (now, before) -> now > before } }

        assertTrue(asked().zip(askedBefore).all { (now, before) -> now > before })
        // The worker stores the PCL response under the account uuid, and its first entry is the
        // stubbed "welcome".
        assertEquals("welcome", JSONArray(app.getSharedPreferences(RequestPCLWorker.PCL_PREFERENCES, 0).getString(uuid, "[]")).getJSONObject(0).getString("id"))
        // The local PCL preferences must hold exactly these two keys, each mapped to the account
        // uuid JSON and nothing else.
        assertEquals(
            listOf("pcl_account_sync_disabled_$uuid", "pcl_notifications_disabled_$uuid").associateWith { """{"accountUuid":"$uuid"}""" },
            app.getSharedPreferences(LOCAL_PCL_PREFERENCES, 0).all,
        )
        assertEquals(DebugSmartInboxWizardConfigActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theTracking2PanelStoresItsSettingsAndStoresShowsSharesAndSendsEvents() {
        val dataStore = component.getTracking2DataStoreManager()
        val uuid = component.getPreferences().getDefaultAccount()!!.uuid
        // Setting isChecked directly forces the switch on whatever its previous state was.
        panel<SwitchCompat>(R.id.debug_tracking_2_enabled_switch).isChecked = true
        // The batch size field is enabled only once Tracking2 is on, so the test waits for both
        // the view and the stored flag.
        idleUntil { panel<EditText>(R.id.debug_tracking_2_batch_size).isEnabled && io { dataStore.debugDrawerIsTracking2EnabledFlow.first() } }
        panel<EditText>(R.id.debug_tracking_2_batch_size).setText("2")
        panel<EditText>(R.id.debug_tracking_2_send_interval).setText("3600")
        // Text changes are persisted asynchronously, so the test waits until both values are
        // stored.
        idleUntil { io { dataStore.debugDrawerBatchSizeFlow.first() == 2 && dataStore.debugDrawerSendIntervalInSecondsFlow.first() == 3600 } }
        assertEquals(2 to 3600, io { dataStore.debugDrawerBatchSizeFlow.first() to dataStore.debugDrawerSendIntervalInSecondsFlow.first() })

        // A send is recorded as just happened. Together with the 3600-second interval, this means
        // the three events are expected to stay stored until the flush below.
        io { component.getTracking2ConfigurationProvider().setLastSendTrackingTime(System.currentTimeMillis()) }
        repeat(3) { panel<Button>(R.id.tracking2_store_dummy_event).performClick() }
        // Counts the collector's stored events for this account, or 0 when the account has no
        // entry.
        val stored = { io { Tracking2Module.tracking2Component.provideCollector().eventsPerAccount.first()[uuid].orEmpty().size } }
        // Waits for both the stored count and the panel's label, because the label updates
        // separately.
        idleUntil { stored() == 3 && panel<TextView>(R.id.tracking2_stored_events_value).text.endsWith(": 3") }
        assertTrue(panel<TextView>(R.id.tracking2_stored_events_value).text.endsWith(": 3"))

        idleUntil { panel<Button>(R.id.tracking2_share_stored_events).visibility == View.VISIBLE }
        panel<Button>(R.id.tracking2_share_stored_events).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The started activity carries the share intent under EXTRA_INTENT, as a chooser intent
        // does.
        @Suppress("DEPRECATION")
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Events for account $uuid"))

        // Flushing sends the stored events and then empties the storage.
        panel<Button>(R.id.tracking2_flush_event_storage).performClick()
        idleUntil { stored() == 0 }
        assertEquals(0, stored())
        val hashedAccountId = component.getPreferences().getAccount(uuid)!!.hashedAccountId
        // Keeps the stub server's log lines for the events endpoint that mention this account's
        // hashed id. Each line holds the path, a space and the JSON batch.
        val batches = StubReader.read("/tracking/_received").lines().filter { it.startsWith("/tracking/tracking2/events ") && hashedAccountId in it }
        // With a batch size of 2, the three events go out as one batch of 2 and one batch of 1.
        assertEquals(listOf(2, 1), batches.map { org.json.JSONArray(it.substringAfter(" ")).length() })
    }
}
