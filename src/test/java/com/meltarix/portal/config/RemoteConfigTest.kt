/*
 * Drives the remote config download workers against a stub server and checks what each config
 * block, feature flag and side store holds afterwards. A document is put on the stub per bundle
 * with setDocument, a worker is enqueued, and awaitWork pumps the main looper until that unique
 * work ends; the blocks are then read from the application component. Stored values carry over
 * between downloads inside a test, which the later steps of several tests depend on, and tearDown
 * blanks all three bundles after each test.
 */
package com.meltarix.portal.config

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.meltarix.portal.StubReader
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.manager.AnalyticsConfigBlock
import com.meltarix.portal.manager.CalDavConfigBlock
import com.meltarix.portal.manager.ClientConfirmationPromptConfigBlock
import com.meltarix.portal.manager.FeaturesConfigBlock
import com.meltarix.portal.manager.InAppRatingManager
import com.meltarix.portal.manager.LoginWizardConfigBlock
import com.meltarix.portal.manager.NetIdConfigBlock
import com.meltarix.portal.manager.NewsConfigBlock
import com.meltarix.portal.manager.RatingTypeConfigBlock
import com.meltarix.portal.manager.Tracking2DataStoreManager
import com.meltarix.portal.util.TimeProvider
import com.meltarix.portal.worker.DownloadConfigWorker
import com.meltarix.portal.worker.DownloadFAQConfigWorker
import com.meltarix.portal.worker.DownloadTrustedDialogConfigWorker
import java.util.Locale
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentProvider.getApplicationComponent()

    /**
     * The single config block of type T among those the component provides; single() fails the
     * test if there are none or several.
     */
    private inline fun <reified T> block(): T = component.getConfigBlocks().filterIsInstance<T>().single()

    /**
     * The stub is expected to answer 204; an empty json string blanks the bundle so the next
     * download fails.
     */
    private fun setDocument(bundle: String, json: String) = assertEquals(204, StubReader.post("/cocos/_set/$bundle", json))

    /**
     * Waits until the last run of [worker] has ended, for at most thirty seconds, and answers it.
     * WorkManager starts work from the main looper.
     */
    private fun awaitWork(worker: Class<*>): WorkInfo {
        // Thirty-second deadline; on timeout the unfinished work is returned so the assertion on
        // its state fails instead of the loop hanging.
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            // Unique work is named after the worker class; single() expects exactly one entry
            // under that name.
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(worker.name).get().single()
            // A re-enqueued work with at least one attempt counts as ended: it is a retry after
            // failure, and without this case a failing worker would run into the deadline.
            val ended = work.state.isFinished || work.state == WorkInfo.State.ENQUEUED && work.runAttemptCount > 0
            if (ended || System.currentTimeMillis() > end) return work
            // WorkManager needs the idle main looper to start the work; the short sleep gives the
            // worker thread time between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Runs the config worker on the document [json] and answers how its work ended.
     */
    private fun downloadConfig(json: String): WorkInfo.State {
        setDocument("mail-config", json)
        DownloadConfigWorker.Enqueuer(app).enqueueNow()
        return awaitWork(DownloadConfigWorker::class.java).state
    }

    @After
    fun tearDown() {
        // Blanks every bundle any test sets, so a later test or the app's own start run meets no
        // leftover document.
        listOf("mail-config", "mail-faq", "mail-trusted-dialog").forEach { setDocument(it, "") }
    }

    @Test
    fun startAndConfigWorkerFetchTheDocumentAndEveryBlockPersistsItsSection() {
        // The app's start has already scheduled a config download; waiting for it before reading
        // the request it sent and the defaults it left.
        awaitWork(DownloadConfigWorker::class.java)
        val received = JSONArray(StubReader.read("/cocos/_received/mail-config"))
        // The last entry of the received list is the most recent request context.
        assertEquals("mail", received.getJSONObject(received.length() - 1).getString("appName"))
        assertTrue(block<NewsConfigBlock>().allowNewWindows())
        // 86400000 ms is one day, the inbox ad timeout while no document has set one.
        assertEquals(86400000L, block<AdvertisementConfigBlock>().getInboxAdTimeout())

        // unknownSection is included to show that an unexpected key does not make the work fail.
        val state = downloadConfig(
            """{"analytics": {"screenTimeTrackingEnabled": true, "mailSyncErrorTrackingEnabled": true},
                "calDav": {"enabled": true}, "news": {"allowNewWindows": false},
                "netId": {"softLoginHeadline": "Soft", "hardLoginText": "Hard"},
                "advertisement": {"banner": {"messageListEnabled": true},
                  "inboxAd": {"enabled": true, "enabledSmartCategories": "a,b,a", "refreshTimeout": 5000,
                    "criteoInboxAdJson": {"criteoPreBidEnabled": true, "criteoPublisherId": "pub"}},
                  "interstitial": {"enabled": true}},
                "features": {"oneInbox": true, "netId": true},
                "loginWizard": {"reminderEnabled": false, "wizardShownTimeout": 7, "reminderTimeout": 8, "wizardMaxShowCount": 2},
                "clientConfirmationPrompt": {"notificationExpirationSecs": 120}, "unknownSection": 1}""",
        )

        assertEquals(WorkInfo.State.SUCCEEDED, state)
        assertTrue(block<AnalyticsConfigBlock>().isMailSyncErrorTrackingEnabled())
        assertTrue(block<CalDavConfigBlock>().isCalDavEnabled())
        assertFalse(block<NewsConfigBlock>().allowNewWindows())
        assertEquals("Soft", block<NetIdConfigBlock>().getSoftLoginHeadline())
        // The document sets only the hard login text, so the soft login text reads as null.
        assertNull(block<NetIdConfigBlock>().getSoftLoginText())
        val ads = block<AdvertisementConfigBlock>()
        // A banner with messageListEnabled true is read as a probability of 1.0.
        assertEquals(1.0f, ads.getMessageListProbability())
        assertTrue(ads.isInboxAdEnabled())
        // The duplicate "a" in "a,b,a" collapses, giving the set {a, b}.
        assertEquals(setOf("a", "b"), ads.getEnabledSmartCategoriesForInboxAds())
        assertEquals(5000L, ads.getInboxAdTimeout())
        assertTrue(ads.isCriteoPreBidEnabled())
        assertEquals("pub", ads.getCriteoInboxAdPublisherId())
        assertTrue(block<FeaturesConfigBlock>().isOneInboxEnabled)
        assertTrue(block<FeaturesConfigBlock>().isNetIdFeatureEnabled)
        // postAvise is absent from the features section and reads as false.
        assertFalse(block<FeaturesConfigBlock>().isPostAviseEnabled)
        assertEquals(7L, block<LoginWizardConfigBlock>().wizardShownTimeout)
        // 120 seconds from notificationExpirationSecs come back as a Duration of 120 whole
        // seconds.
        assertEquals(120L, block<ClientConfirmationPromptConfigBlock>().getClientConfirmationPromptNotificationExpiration().inWholeSeconds)

        // A document without sections: analytics and CalDAV fall back, the others keep their values.
        assertEquals(WorkInfo.State.SUCCEEDED, downloadConfig("{}"))
        assertFalse(block<AnalyticsConfigBlock>().isMailSyncErrorTrackingEnabled())
        assertFalse(block<CalDavConfigBlock>().isCalDavEnabled())
        assertFalse(block<NewsConfigBlock>().allowNewWindows())
        assertEquals("Soft", block<NetIdConfigBlock>().getSoftLoginHeadline())
        assertTrue(block<FeaturesConfigBlock>().isOneInboxEnabled)
        // Still 5000 rather than the one-day default, because the advertisement block keeps its
        // value when the section is missing.
        assertEquals(5000L, block<AdvertisementConfigBlock>().getInboxAdTimeout())
    }

    @Test
    fun failedDownloadKeepsTheStoredConfigAndIsTriedAgain() {
        // Stores CalDAV as enabled first, so the failed run below can be checked against a known
        // value.
        downloadConfig("""{"calDav": {"enabled": true}}""")
        // With an empty document the next download fails.
        setDocument("mail-config", "")

        DownloadConfigWorker.Enqueuer(app).enqueueNow()

        val work = awaitWork(DownloadConfigWorker::class.java)
        // ENQUEUED with one attempt means the failure was retried, and the stored CalDAV value
        // survives it.
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(1, work.runAttemptCount)
        assertTrue(block<CalDavConfigBlock>().isCalDavEnabled())
    }

    @Test
    fun featureFlagsResetEtagsAndTrafficControl() {
        val database = component.getMailDatabase()
        runBlocking(Dispatchers.IO) {
            // A folder of account a with etag e1, to see whether the feature switch clears it.
            database.folderDao().insert(
                FolderEntity(uid = "INBOX", accountUuid = "a", accountId = 1, name = "Inbox", path = "INBOX", type = 0, etag = "e1"),
            )
        }
        val trafficControl = app.getSharedPreferences("traffic_control", Context.MODE_PRIVATE)
        // A traffic-control marker to see whether it survives turning the feature on and off.
        trafficControl.edit().putLong("blocked_until", 1L).commit()
        val featureManager = component.getFeatureManager()

        downloadConfig("""{"features": {"smartFolderApi": true, "trafficControlEnabled": true}}""")

        assertTrue(block<FeaturesConfigBlock>().isSmartFolderApiEnabled())
        // Turning smartFolderApi on leaves the stored etag null.
        assertNull(runBlocking(Dispatchers.IO) { database.folderDao().getFolder("a", "INBOX") }!!.etag)
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.TRAFFIC_CONTROL))
        // Turning traffic control on keeps the marker; turning it off below removes it.
        assertTrue(trafficControl.contains("blocked_until"))

        downloadConfig("""{"features": {"smartFolderApi": true, "trafficControlEnabled": false}}""")

        assertFalse(featureManager.isFeatureEnabled(FeatureEnum.TRAFFIC_CONTROL))
        assertFalse(trafficControl.contains("blocked_until"))
    }

    @Test
    fun tracking2TakesTheCocosValuesUnlessTheDebugDrawerOverridesThem() = runBlocking {
        val provider = component.getTracking2ConfigurationProvider()
        assertFalse(provider.isTracking2Enabled())
        // Defaults before any document: 1000 stored events and a batch of 100, 10080 minutes
        // (seven days) until expiry, sends every 300 s and visits every 1800 s.
        assertEquals(listOf(1000, 100), listOf(provider.getMaxEventCountToStore(), provider.getBatchSize()))
        assertEquals(10080.minutes, provider.getExpireThreshold())
        assertEquals(listOf(300.seconds, 1800.seconds), listOf(provider.getSendInterval(), provider.getVisitInterval()))

        downloadConfig("""{"tracking2": {"enabled": true, "batchSize": 50, "sendIntervalInSeconds": 60}}""")
        val drawer = Tracking2DataStoreManager(app)
        drawer.setBatchSizeByDebugDrawer(20)
        drawer.setSendIntervalInSecondsByDebugDrawer(300)

        assertTrue(provider.isTracking2Enabled())
        assertEquals(50, provider.getBatchSize())
        // Only the debug read takes the drawer's 20; the normal read keeps the document's 50.
        assertEquals(20, provider.getBatchSize(isDebug = true))
        // A drawer value equal to the default does not override.
        assertEquals(60.seconds, provider.getSendInterval(isDebug = true))
    }

    @Test
    fun trustedDialogConfigIsAskedForWithTheDeviceContext() {
        // A fixed version name, so the request context can be compared with a known value.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "7.52.0"
        // Two runs give two received contexts, so the bucket can be compared across requests.
        repeat(2) {
            DownloadTrustedDialogConfigWorker.Enqueuer(app).enqueueNow()
            awaitWork(DownloadTrustedDialogConfigWorker::class.java)
        }

        val received = JSONArray(StubReader.read("/cocos/_received/mail-trusted-dialog"))
        val context = received.getJSONObject(received.length() - 1)
        assertEquals("mail", context.getString("appName"))
        assertFalse(context.getBoolean("debug"))
        assertEquals("phone", context.getString("deviceType"))
        assertEquals("WEBDE", context.getString("appBrand"))
        assertEquals(Locale.getDefault().language, context.getString("language"))
        // The country goes out as the ISO 3166 three-letter code of the default locale.
        assertEquals(Locale.getDefault().isO3Country, context.getString("country"))
        assertEquals(Build.MODEL, context.getString("model"))
        assertEquals(Build.VERSION.SDK_INT, context.getInt("osVersion"))
        assertEquals("7.52.0", context.getString("versionName"))
        val bucket = context.getJSONObject("generalProperties").getDouble("bucket")
        assertTrue(bucket in 0.0..1.0)
        // The bucket lies in 0..1 and is the same in both requests, compared with a delta of 0.
        assertEquals(bucket, received.getJSONObject(received.length() - 2).getJSONObject("generalProperties").getDouble("bucket"), 0.0)
    }

    @Test
    fun faqEntriesOfTheDocumentAreStoredInTheFaqDatabase() {
        // The entry with an empty title is expected to be skipped; "Why?" has no action and is
        // stored with a null one.
        setDocument("mail-faq", """{"questions": [{"title": "How?", "action": "open"}, {"title": ""}, {"title": "Why?"}]}""")
        DownloadFAQConfigWorker.Enqueuer(app).enqueueNow()
        awaitWork(DownloadFAQConfigWorker::class.java)
        // A second document holding only an empty-title entry; the run still succeeds, and the
        // rows from the first run remain.
        setDocument("mail-faq", """{"questions": [{"title": ""}]}""")
        DownloadFAQConfigWorker.Enqueuer(app).enqueueNow()
        assertEquals(WorkInfo.State.SUCCEEDED, awaitWork(DownloadFAQConfigWorker::class.java).state)

        // Read with plain SQLite, directly from the faq.db file the worker writes.
        val rows = SQLiteDatabase.openDatabase(app.getDatabasePath("faq.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT title, action FROM faq ORDER BY id", null).use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor.getString(0) to cursor.getString(1) else null }.toList()
            }
        }
        assertEquals(listOf("How?" to "open", "Why?" to null), rows)
    }

    @Test
    fun inAppReviewAtMostOnceIn30SecondsAndOnlyWhenTheRatingAllowsIt() {
        // A controlled clock, so the 30-second window can be stepped through exactly.
        var now = 100_000L
        val manager = InAppRatingManager(block<RatingTypeConfigBlock>(), object : TimeProvider() {
            override fun getCurrentTimeMillis() = now
        })
        // Before the rating type is inApp, the review flow is refused.
        assertFalse(manager.canRequestInAppReviewFlow())

        downloadConfig("""{"rating": {"type": "inApp"}}""")

        assertTrue(manager.canRequestInAppReviewFlow())
        // Trace: allowed at 100000; at 130000, exactly 30000 ms later, refused; at 130001 allowed,
        // so the gap must exceed 30 seconds.
        now += 30_000
        assertFalse(manager.canRequestInAppReviewFlow())
        now += 1
        assertTrue(manager.canRequestInAppReviewFlow())
    }
}
