/*
 * Drives the sharing picker that a long press on a Files row opens, under Robolectric. Setup signs
 * in, registers a single chat app that accepts text/plain sends, and resets process-wide state.
 * openPicker then builds the host, long-presses the row, stops the host and starts the picker from
 * the intent the host sent. The view helpers read everything inside the picker's dialog fragment,
 * so they work only after openPicker. The tests cover the link tab, the file tab with its
 * download, folders, an expired share and the failure toasts.
 */
package com.meltarix.portal.onlinestorage

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.onlinestorage.service.DownloadService
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailActivity
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerActivity
import com.meltarix.portal.login.idleUntil
import com.meltarix.portal.login.signIn
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SharingTest {

    @get:Rule
    val testName = TestName()

    private val app = RuntimeEnvironment.getApplication() as MailApplication
    /**
     * The only activity registered for text/plain sends, so the picker's app list holds exactly
     * one entry.
     */
    private val chat = ComponentName("org.example.chat", "org.example.chat.Send")
    /**
     * Replaced on each openPicker call, since a test may open the picker several times.
     */
    private lateinit var picker: SharingPickerActivity

    @Before
    fun setUp() {
        signIn(app, testName.methodName)
        shadowOf(app.packageManager).addActivityIfNotPresent(chat)
        shadowOf(app.packageManager).addIntentFilterForActivity(chat, IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain") })
        startAsFreshProcess()
    }

    /**
     * Long-presses the resource in the Files tab; the picker's activity covers the host, which
     * stops, as on a device.
     */
    private fun openPicker(name: String) {
        // A new host is built on every call, so a test can open the picker again for another
        // resource.
        val hostController = Robolectric.buildActivity(HostActivity::class.java).setup()
        val host = hostController.get()
        host.findViewById<BottomNavigationView>(R.id.hostTabs).selectedItemId = 1
        val list = host.findViewById<RecyclerView>(R.id.cloud_resource_list)
        // Re-reads the list each time, since rows are laid out only after the listing loads.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) as TextView }.firstOrNull { it.text.toString() == name }
        idleUntil { row() != null }
        row()!!.performLongClick()
        // The long press must start the picker activity; its intent is taken and reused to build
        // the picker.
        val start = shadowOf(host).nextStartedActivity
        assertEquals(SharingPickerActivity::class.java.name, start.component!!.className)
        // The host is paused and stopped before the picker starts, as when one activity covers
        // another.
        hostController.pause().stop()
        picker = Robolectric.buildActivity(SharingPickerActivity::class.java, start).setup().get()
    }

    /**
     * Every lookup goes through the dialog fragment tagged SharingPickerDialogFragment, and throws
     * if that fragment is not shown or has no view.
     */
    private fun <T : View> view(id: Int): T = picker.supportFragmentManager.findFragmentByTag("SharingPickerDialogFragment")!!.requireView().findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun apps() = view<RecyclerView>(R.id.rv_apps_list)

    /**
     * The link counts as ready once its text starts with the share base URL string.
     */
    private fun awaitLink() = idleUntil { text(R.id.tv_link).startsWith(app.getString(R.string.smartdrive_share_base_url)) }

    @Test
    fun theLinkTabCreatesTheLinkCopiesItOpensItsSettingsAndSendsIt() {
        setStorage(testName.methodName, resource("n1", "notes.txt", mimeType = "text/plain", content = "hello"))
        openPicker("notes.txt")
        // The picker opens on the file tab, where the create-link button is hidden.
        idleUntil { text(R.id.tv_title) == app.getString(R.string.cloud_share_file_description) }
        assertEquals(View.GONE, view<View>(R.id.btn_create_link).visibility)

        // Tab 1 is the link tab, and selecting it creates the link shown in tv_link.
        view<TabLayout>(R.id.cloud_sharing_picker_tab_layout).getTabAt(1)!!.select()
        awaitLink()
        val url = text(R.id.tv_link)
        assertEquals(app.getString(R.string.cloud_share_link_description), text(R.id.tv_title))
        assertTrue(view<View>(R.id.btn_link).isShown && view<View>(R.id.btn_settings).isShown)
        // The copy icon puts the link on the clipboard and confirms with a toast.
        view<View>(R.id.ic_copy).performClick()
        assertEquals(url, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.cloud_sharing_url_copied), ShadowToast.getTextOfLatestToast())

        // Settings opens the share detail screen, whose first content view starts with the link
        // and contains the word never.
        view<View>(R.id.btn_settings).performClick()
        val settings = shadowOf(picker).nextStartedActivity
        val details = Robolectric.buildActivity(ShareDetailActivity::class.java, settings).setup().get()
        idleUntil { (details.findViewById<ViewGroupAlias>(android.R.id.content).getChildAt(0) as TextView).text.startsWith(url) }
        assertTrue((details.findViewById<ViewGroupAlias>(android.R.id.content).getChildAt(0) as TextView).text.contains("never"))

        idleUntil { apps().childCount == 1 }
        // Sending from the link tab shares text naming the file and the link, and the picker then
        // finishes.
        apps().getChildAt(0).performClick()
        val send = shadowOf(picker).nextStartedActivity
        assertEquals(chat, send.component)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("notes.txt, shared with Mail Files: $url."))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun theFileTabSendsTheDownloadedFileAndAFolderHasOnlyItsLink() {
        // old.txt already has a share with hash old, which the picker shows as expired below.
        setStorage(
            testName.methodName, resource("f1", "Photos"), resource("n1", "notes.txt", mimeType = "text/plain", content = "hello"),
            resource("o1", "old.txt", mimeType = "text/plain").put("share", org.json.JSONObject().put("shareHash", "old").put("expiration", 1000)),
        )
        openPicker("notes.txt")
        idleUntil { apps().childCount == 1 }
        // On the file tab, choosing the app downloads the file first. The download runs by hand,
        // and the send that follows carries the file's content uri.
        apps().getChildAt(0).performClick()
        val download = shadowOf(app).nextStartedService
        Robolectric.buildService(DownloadService::class.java, download).create().startCommand(0, 1)
        idleUntil { shadowOf(picker).peekNextStartedActivity() != null }
        val send = shadowOf(picker).nextStartedActivity
        assertEquals(chat to "text/plain", send.component to send.type)
        @Suppress("DEPRECATION")
        val file = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("hello", app.contentResolver.openInputStream(file)!!.readBytes().decodeToString())
        // Opening the picker again for the same file sends the same uri and starts no new
        // download.
        openPicker("notes.txt")
        idleUntil { apps().childCount == 1 }
        apps().getChildAt(0).performClick()
        @Suppress("DEPRECATION")
        assertEquals(file, shadowOf(picker).nextStartedActivity.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM))
        assertNull(shadowOf(app).nextStartedService)

        // A folder gets no tabs: the link is created at once and the title uses the folder
        // description.
        openPicker("Photos")
        awaitLink()
        assertEquals(View.GONE, view<View>(R.id.cloud_sharing_picker_tab_layout).visibility)
        assertEquals(app.getString(R.string.cloud_share_folder_link_description), text(R.id.tv_title))

        // With an expired link, choosing the app sends nothing and the picker stays open.
        openPicker("old.txt")
        view<TabLayout>(R.id.cloud_sharing_picker_tab_layout).getTabAt(1)!!.select()
        awaitLink()
        assertTrue(view<View>(R.id.ic_expired_indicator).isShown)
        idleUntil { apps().childCount == 1 }
        apps().getChildAt(0).performClick()
        assertNull(shadowOf(picker).nextStartedActivity)
        assertFalse(picker.isFinishing)

        // With storage emptied, creating a link fails with a toast; the button is made visible
        // before the click.
        setStorage(testName.methodName)
        view<View>(R.id.btn_create_link).let { it.visibility = View.VISIBLE; it.performClick() }
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.cloud_quick_share_failed) }
        assertEquals(app.getString(R.string.cloud_quick_share_failed), ShadowToast.getTextOfLatestToast())
        // Without an active network, the same button shows the no-connection toast instead.
        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        view<View>(R.id.btn_create_link).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.cloud_no_internet_connection) }
        assertEquals(app.getString(R.string.cloud_no_internet_connection), ShadowToast.getTextOfLatestToast())
    }
}

/**
 * Short name for ViewGroup, used when reading the detail screen's content view.
 */
private typealias ViewGroupAlias = android.view.ViewGroup
