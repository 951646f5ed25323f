/*
 * Exercises the online-storage module inside the app. A mail account is signed in under the test's
 * name, selected for the modules, and used as the storage account with the same uuid. The tests
 * run operations through the queue worker service, downloads and uploads through the transfer
 * helper with their notifications, and the account wrapper and navigation flags. Operation results
 * arrive over the default EventBus: this class registers in setUp after the account is set up,
 * collects both result types into events, and unregisters in tearDown. queue reads those events by
 * position, so it counts on exactly one event for each queued operation.
 */
package com.meltarix.portal.onlinestorage

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltarix.portal.MailApplication
import com.meltarix.portal.StubReader
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationStore
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.OperationFinishedEvent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation.MoveResourcesOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation.RenameResourceOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.CompoundOperation
import com.meltarix.portal.android.onlinestorage.play.PlayServicesAvailabilityChecker
import com.meltarix.portal.android.onlinestorage.service.QueueWorkerService
import com.meltarix.portal.android.onlinestorage.transfer.Source
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.login.idleUntil
import com.meltarix.portal.login.signIn
import com.meltarix.portal.manager.AppMonConfigBlock
import com.meltarix.portal.modules.hostAccountOf
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class CloudOperationsTest {

    @get:Rule
    val testName = TestName()

    private val app = RuntimeEnvironment.getApplication() as MailApplication
    private val component = ComponentProvider.getApplicationComponent()
    private lateinit var user: String
    private lateinit var accountId: AccountId
    /**
     * Filled on the EventBus posting thread and read on the test thread, so every access is made
     * under synchronized(events).
     */
    private val events = mutableListOf<Any>()

    @Before
    fun setUp() {
        user = testName.methodName
        val mailAccountId = signIn(app, user)
        // The storage account id is taken from the mail account's uuid alone.
        accountId = AccountId(mailAccountId.uuid)
        app.getModulesManager().onAccountSelected(hostAccountOf(com.meltarix.portal.injection.ComponentProvider.getApplicationComponent().getPreferences().getAccount(mailAccountId.uuid)!!))
        startAsFreshProcess()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both subscribers append to one list in arrival order, so queue tells success from failure by
     * the type of the event.
     */
    @Subscribe
    fun onEvent(event: OperationFinishedEvent) = synchronized(events) { events.add(event) }

    @Subscribe
    fun onEvent(event: SmartDriveException) = synchronized(events) { events.add(event) }

    private fun children(folderId: String) =
        component.onlineStorageAccountManager.getAccount(accountId)!!.restFsClient.getSmartDriveCommunicator().getChildren(folderId)

    /**
     * Queues the operation as Android hands it to the service, and answers what it reported.
     */
    private fun queue(key: String, operation: android.os.Parcelable): Any {
        // The size before the start marks where this operation's event will land. If no event
        // arrives within idleUntil's 30 seconds, events[before] throws an index error.
        val before = synchronized(events) { events.size }
        val intent = Intent(app, QueueWorkerService::class.java).putExtra("com.meltarix.portal.android.onlinestorage.$key", operation)
        // Starts the service with flags 0 and start id 1, and the operation parcelled under a key
        // built from the package-style prefix plus key.
        Robolectric.buildService(QueueWorkerService::class.java, intent).create().startCommand(0, 1)
        idleUntil { synchronized(events) { events.size > before } }
        return synchronized(events) { events[before] }
    }

    @Test
    fun queuedOperationsRunUnderAWakeLockAndReportSuccessOrTheirError() {
        // A folder f1 and the files a1 and b1.
        setStorage(user, resource("f1", "Docs"), resource("a1", "a.txt", mimeType = "text/plain"), resource("b1", "b.txt", mimeType = "text/plain"))

        val move = MoveResourcesOperation(accountId, listOf("a1"), "f1")
        assertEquals(move, (queue("KEY_RESTFS_OPERATION", move) as OperationFinishedEvent).operation)
        assertEquals(listOf("a.txt"), children("f1").map { it.name })
        // The service holds a wake lock with this tag only while it runs, so the lock is released
        // again once the operation has finished.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertEquals("onlinestorage:QueueWorkerServiceLock", shadowOf(wakeLock).tag)
        assertFalse(wakeLock.isHeld)

        // The rename runs before the move, so f1 ends up with a.txt and c.txt.
        val compound = CompoundOperation(accountId, listOf(RenameResourceOperation(accountId, "b1", "c.txt"), MoveResourcesOperation(accountId, listOf("b1"), "f1")))
        assertTrue(queue("KEY_COMPOUND_OPERATION", compound) is OperationFinishedEvent)
        assertEquals(listOf("a.txt", "c.txt"), children("f1").map { it.name }.sorted())

        // a.txt is now in f1 next to c.txt, so the rename clashes; the id x names no resource.
        val clash = queue("KEY_RESTFS_OPERATION", RenameResourceOperation(accountId, "a1", "c.txt")) as SmartDriveException
        assertEquals(ErrorType.RESOURCE_ALREADY_EXISTS, clash.errorType)
        assertEquals(ErrorType.RESOURCE_NOT_FOUND, (queue("KEY_RESTFS_OPERATION", MoveResourcesOperation(accountId, listOf("x"), "f1")) as SmartDriveException).errorType)

        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = queue("KEY_RESTFS_OPERATION", MoveResourcesOperation(accountId, listOf("f1"), "ROOT")) as SmartDriveException
        assertEquals(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR, offline.errorType)
        assertEquals(listOf("a.txt", "c.txt"), children("f1").map { it.name }.sorted())
    }

    @Test
    fun transfersStartThroughTheHelperAndTheirNotificationCountsWhatIsLeftUntilHidden() {
        // Turns app monitoring on, so downloads send events that the server records under
        // /appmon/app-events.
        AppMonConfigBlock(dagger.Lazy { PreferenceManager.getDefaultSharedPreferences(app) })
            .persistConfiguration(ConfigDocument(appMon = ConfigDocument.AppMon(enabled = true)))
        setStorage(user, resource("a1", "a.txt", mimeType = "text/plain", content = "A"), resource("b1", "b.txt", mimeType = "text/plain", content = "B"))
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Selects the menu item with id 1, which shows the cloud resource list; each row is read
        // as a TextView.
        activity.findViewById<BottomNavigationView>(R.id.hostTabs).selectedItemId = 1
        val list = activity.findViewById<RecyclerView>(R.id.cloud_resource_list)
        fun names() = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        idleUntil { names() == listOf("a.txt", "b.txt") }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notifications are tagged with the account id; id 1 is read for downloads and id 2 for
        // uploads.
        fun notificationText(key: Int) = notifications.getNotification(accountId.value, key)?.extras?.getString(Notification.EXTRA_TEXT)
        val downloadEvents = { Regex("start_download_from_shared_folder").findAll(StubReader.read("/appmon/app-events")).count() }
        val before = downloadEvents()

        // The empty start adds no download event: after both starts the count has grown by exactly
        // one.
        component.transferHelper.startDownload(emptyList())
        component.transferHelper.startDownload(children("ROOT"))
        idleUntil { notificationText(1) == "2 of 2 done" }
        assertEquals("2 of 2 done", notificationText(1))
        val downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        assertEquals("A" to "B", File(downloads, "a.txt").readText() to File(downloads, "b.txt").readText())
        StubReader.awaitRead("/appmon/app-events") { Regex("start_download_from_shared_folder").findAll(it).count() > before }
        assertEquals(before + 1, downloadEvents())

        // Sending the notification's only action removes the notification.
        notifications.getNotification(accountId.value, 1).actions.single().actionIntent.send()
        idleUntil { notifications.getNotification(accountId.value, 1) == null }
        assertNull(notifications.getNotification(accountId.value, 1))

        val upload = File(app.cacheDir, "new.txt").apply { writeText("N") }
        component.transferHelper.startManualUpload(listOf(Source(Uri.fromFile(upload), "new.txt")), "ROOT")
        idleUntil { names() == listOf("a.txt", "b.txt", "new.txt") }
        assertEquals(listOf("a.txt", "b.txt", "new.txt"), names())
        // Uploading again under the existing name a.txt leaves the upload notification at "0 of 1
        // done".
        component.transferHelper.startManualUpload(listOf(Source(Uri.fromFile(upload), "a.txt")), "ROOT")
        idleUntil { notificationText(2) == "0 of 1 done" }
        assertEquals("0 of 1 done", notificationText(2))
    }

    @Test
    fun theAccountWrapperNavigationFlagsAndPlayServicesFollowTheirRules() {
        val manager = component.onlineStorageAccountManager
        // "  Ann" is stored trimmed. Brand 1 enables upsell and brand 0 does not, as the same
        // account selected again shows.
        app.getModulesManager().onAccountSelected(HostAccount(accountId.value, user, "  Ann", "", brand = 1, optOutFlag = 2))
        val account = manager.getAccount(accountId)!!
        assertEquals(accountId, manager.selectedAccountId)
        assertEquals("Ann" to 2, account.fullName to account.optOutFlag)
        assertTrue(account.moduleAccountCapabilities.upsellEnabled())
        account.setIncreaseQuotaCallDone()
        account.setObfuscatedIapUserId("iap")
        // Both values are read back through a fresh getAccount, and delete clears them on the same
        // wrapper.
        assertEquals(true to "iap", manager.getAccount(accountId)!!.isIncreaseQuotaCallDone() to account.getObfuscatedIapUserId())
        account.delete()
        assertEquals(false to null, account.isIncreaseQuotaCallDone() to account.getObfuscatedIapUserId())
        app.getModulesManager().onAccountSelected(HostAccount(accountId.value, user, brand = 0))
        assertFalse(manager.getAccount(accountId)!!.moduleAccountCapabilities.upsellEnabled())

        // Defaults are true and false. New stores read back the changed values, so they are
        // persisted and not held in the instance.
        val store = NavigationStore(app)
        assertEquals(true to false, store.isTimelineLastActive to store.hasShowedOnboarding)
        store.isTimelineLastActive = false
        store.hasShowedOnboarding = true
        assertEquals(false to true, NavigationStore(app).isTimelineLastActive to NavigationStore(app).hasShowedOnboarding)
        // hasPlayServices answers false in this test environment.
        assertFalse(PlayServicesAvailabilityChecker(app).hasPlayServices())
    }
}
