/*
 * Drives the Files tab of the host activity under Robolectric and holds helpers the other
 * online-storage tests share. Each test signs in under its own method name and resets process-wide
 * EventBus and FileProvider state. It then fills that user's storage with setStorage before
 * opening the tab, so the first listing already shows the content. Helpers read rows straight from
 * the list's children and wait with idleUntil for a path, rows, dialog, snackbar or toast before
 * asserting. Downloads never run by themselves: runDownload takes the service intent the app
 * started and runs DownloadService by hand.
 */
package com.meltarix.portal.onlinestorage

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.content.FileProvider
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltarix.portal.MailApplication
import com.meltarix.portal.StubReader
import com.meltarix.portal.android.onlinestorage.fragment.MalwareInfoDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.ResourceListFragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.service.DownloadService
import com.meltarix.portal.android.onlinestorage.tracking.FileOpenScreen
import com.meltarix.portal.login.idleUntil
import com.meltarix.portal.login.signIn
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast

/**
 * Resources as the SmartDrive stand-in holds them, put in for [user].
 */
fun setStorage(user: String, vararg resources: JSONObject) {
    // Posts the resources as a JSON array under the key resources for [user] and requires status
    // 204. Calling it with no resources empties that user's storage, which tests use to make the
    // next download or link request fail.
    assertEquals(204, StubReader.post("/smartdrive/_set/$user", JSONObject().put("resources", JSONArray(resources.toList())).toString()))
}

/**
 * Without a mimeType the entry is a container, and with one it is a file; parentId defaults to
 * ROOT, so resource("f1", "Photos") is a folder at the top. A null mimeType or content passed to
 * put drops that key, as org.json does.
 */
fun resource(id: String, name: String, parentId: String = "ROOT", mimeType: String? = null, content: String? = null): JSONObject =
    JSONObject().put("id", id).put("name", name).put("parentId", parentId).put("type", if (mimeType == null) "container" else "file")
        .put("mimeType", mimeType).put("content", content)

/**
 * Each test's app starts as in a fresh process: the EventBus and FileProvider, whose state is the
 * process's, forget the subscribers, sticky events and served folders of earlier tests' apps.
 */
fun startAsFreshProcess() {
    // Reads EventBus's private typesBySubscriber map by reflection and copies its keys first,
    // because unregister removes entries from that same map while it would be walked.
    val eventBus = EventBus.getDefault()
    val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(eventBus) as Map<*, *>
    subscribers.keys.toList().forEach { eventBus.unregister(it) }
    // Sticky events would otherwise be handed at once to the next app's subscribers that register
    // for sticky events.
    eventBus.removeAllStickyEvents()
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

@RunWith(RobolectricTestRunner::class)
class FilesTest {

    @get:Rule
    val testName = TestName()

    private val app = RuntimeEnvironment.getApplication() as MailApplication
    /**
     * Set by openFilesTab; every view helper below reads it, so they can only run after that.
     */
    private lateinit var activity: HostActivity

    @Before
    fun setUp() {
        // Signing in under the method name gives each test its own storage user, matching the user
        // passed to setStorage.
        signIn(app, testName.methodName)
        startAsFreshProcess()
    }

    private fun openFilesTab() {
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Selects the bottom-navigation item whose id is 1, which brings up the Files list.
        activity.findViewById<BottomNavigationView>(R.id.hostTabs).selectedItemId = 1
    }

    private fun path() = activity.findViewById<TextView>(R.id.cloud_path).text.toString()

    /**
     * Reads only the children the RecyclerView has laid out, and each must be a TextView or the
     * cast fails.
     */
    private fun rows(): List<TextView> = activity.findViewById<RecyclerView>(R.id.cloud_resource_list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    /**
     * Waits until path and row names both match, then asserts them again so a wait that ends
     * without a match fails with expected and actual values. With no names it expects an empty
     * list.
     */
    private fun awaitRows(path: String, vararg names: String) =
        idleUntil { path() == path && rows().map { it.text.toString() } == names.toList() }.also {
            assertEquals(path, path())
            assertEquals(names.toList(), rows().map { it.text.toString() })
        }

    /**
     * Clicks the first row whose text equals [name], and throws if no such row is laid out.
     */
    private fun tap(name: String) = rows().first { it.text.toString() == name }.performClick()

    /**
     * Calling single fails if there is no ResourceListFragment or more than one.
     */
    private fun filesFragment() = activity.supportFragmentManager.fragments.filterIsInstance<ResourceListFragment>().single()

    @Test
    fun theFilesTabBrowsesTheAccountsFoldersWithTheirPathBackStackAndEmptyState() {
        // Photos holds the folder 2020 and beach.jpg, while notes.txt sits at the top beside
        // Photos.
        setStorage(
            testName.methodName,
            resource("f1", "Photos"), resource("n1", "notes.txt", mimeType = "text/plain", content = "n"),
            resource("f2", "2020", "f1"), resource("p1", "beach.jpg", "f1", "image/jpeg", "jpg"),
        )
        openFilesTab()
        awaitRows("/", "Photos", "notes.txt")

        tap("Photos")
        awaitRows("/Photos", "2020", "beach.jpg")
        tap("2020")
        // 2020 has no children, so no rows show and the empty-state title appears instead.
        awaitRows("/Photos/2020")
        idleUntil { activity.findViewById<TextView>(R.id.empty_state_title).isShown }
        assertEquals(app.getString(R.string.cloud_empty_folder_title), activity.findViewById<TextView>(R.id.empty_state_title).text)

        // Back goes up one folder at a time, restoring the parent's path and rows.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        awaitRows("/Photos", "2020", "beach.jpg")
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        awaitRows("/", "Photos", "notes.txt")
    }

    private fun snackbarTexts(): List<String> {
        // Searches the whole window tree for snackbar text views, since the snackbar is not
        // attached to a view the test holds.
        fun texts(view: android.view.View): List<String> = when {
            view.id == com.google.android.material.R.id.snackbar_text -> listOf((view as TextView).text.toString())
            view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(activity.window.decorView)
    }

    private fun awaitSnackbar(textRes: Int) {
        val text = app.getString(textRes)
        idleUntil { text in snackbarTexts() }
        // Repeats the check with every snackbar text found as the failure message.
        assertTrue(snackbarTexts().toString(), text in snackbarTexts())
    }

    /**
     * Runs the download the app asked for, as Android would start the service.
     */
    private fun runDownload() {
        // Takes, and so consumes, the next started service intent, which must target
        // DownloadService.
        val download = shadowOf(app).nextStartedService
        assertEquals(DownloadService::class.java.name, download.component!!.className)
        // Builds the service with that intent, then calls onCreate and onStartCommand with flags 0
        // and start id 1.
        Robolectric.buildService(DownloadService::class.java, download).create().startCommand(0, 1)
    }

    /**
     * Dialogs are looked up by tag in the Files fragment's child fragment manager.
     */
    private fun dialog(tag: String) = filesFragment().childFragmentManager.findFragmentByTag(tag)

    @Test
    fun tappingAFileOpensMediaInTheBrowserAndOtherFilesInTheirAppOnceDownloaded() {
        // Registers one app that views text/plain, so notes.txt resolves to it while other types
        // find no viewer.
        val viewer = ComponentName("org.example.viewer", "org.example.viewer.View")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply { addDataType("text/plain") })
        setStorage(
            testName.methodName, resource("p1", "beach.jpg", mimeType = "image/jpeg", content = "jpg"),
            resource("n1", "notes.txt", mimeType = "text/plain", content = "hello"), resource("d1", "data.bin", mimeType = "application/x-unknown"),
        )
        openFilesTab()
        awaitRows("/", "beach.jpg", "data.bin", "notes.txt")

        // The image opens in MediaBrowserActivity at once, with no download dialog; its title is
        // the file name and its counter reads 1 of 1.
        tap("beach.jpg")
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val browser = shadowOf(activity).nextStartedActivity
        val browserActivity = Robolectric.buildActivity(MediaBrowserActivity::class.java, browser).setup().get()
        assertEquals("beach.jpg", browserActivity.title)
        assertEquals("1 of 1", (browserActivity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)

        // A non-media file first shows the download progress dialog, which stays until the
        // download is run.
        tap("notes.txt")
        idleUntil { dialog("DownloadProgressDialogFragment") != null }
        runDownload()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Once downloaded, the dialog is gone and a view intent starts with the file's type and a
        // content uri that reads back the stored content hello.
        assertNull(dialog("DownloadProgressDialogFragment"))
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "text/plain", open.action to open.type)
        assertEquals("hello", app.contentResolver.openInputStream(open.data!!)!!.readBytes().decodeToString())

        // A second tap opens the same uri without starting another download, so the downloaded
        // copy is reused.
        tap("notes.txt")
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(open.data, shadowOf(activity).nextStartedActivity.data)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aFileThatCantOpenShowsWhy() {
        // invoice.pdf carries a malware mark, no app views application/x-unknown, and gone.txt has
        // no content.
        setStorage(
            testName.methodName, resource("m1", "invoice.pdf", mimeType = "application/pdf").put("malware", "EICAR"),
            resource("d1", "data.bin", mimeType = "application/x-unknown"), resource("g1", "gone.txt", mimeType = "text/plain"),
        )
        val viewer = ComponentName("org.example.viewer", "org.example.viewer.View")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply { addDataType("text/plain") })
        openFilesTab()
        // Rows come sorted by name, not in the order given to setStorage, where invoice.pdf came
        // first.
        awaitRows("/", "data.bin", "gone.txt", "invoice.pdf")

        tap("invoice.pdf")
        // A malware-marked file opens the malware info dialog rather than downloading.
        idleUntil { dialog("MalwareInfoDialogFragment") is MalwareInfoDialogFragment }
        assertTrue(dialog("MalwareInfoDialogFragment") is MalwareInfoDialogFragment)
        tap("data.bin")
        awaitSnackbar(R.string.cloud_error_open_file_unsupported_by_system)
        // A folder with id temp_1 that the listing never showed is handed straight to the decider
        // and gets the open-folder error snackbar.
        val decider = ComponentProvider.getApplicationComponent().resourceOpenerDecider
        val tempFolder = Resource("temp_1", "New folder", null, "ROOT", true, 0, null)
        decider.handleResource(tempFolder, emptyList(), parentResourceId = "ROOT", fileOpenScreen = FileOpenScreen.FILES)
        awaitSnackbar(R.string.cloud_error_open_folder)

        // Storage is emptied after the dialog appears but before the download runs, so the
        // download fails: a toast reports it and the dialog is dismissed.
        tap("gone.txt")
        idleUntil { dialog("DownloadProgressDialogFragment") != null }
        setStorage(testName.methodName)
        runDownload()
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.cloud_error_can_not_download) }
        assertEquals(app.getString(R.string.cloud_error_can_not_download), ShadowToast.getTextOfLatestToast())
        assertNull(dialog("DownloadProgressDialogFragment"))

        // With no active network, the tap shows the connection snackbar and starts no download
        // service.
        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tap("gone.txt")
        awaitSnackbar(R.string.alert_text_connection_unsuccessful)
        assertNull(shadowOf(app).nextStartedService)
    }
}
