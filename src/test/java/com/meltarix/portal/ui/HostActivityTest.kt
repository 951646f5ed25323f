/*
 * Drives HostActivity under Robolectric against the servers StubReader reads. Before each test, a
 * mailbox is put in for a user named after the test method, and that user signs in. Each test then
 * starts the activity and checks one area: the tabs, the folder shown after intents, results and
 * drawer clicks, the shopping list filters across recreation, the drawer manager's state,
 * one-inbox mode, the signature migration, the news web view or the pixel label rules. Database
 * reads go through io, and pixels are read back from /tracking/_received by section and account.
 */
package com.meltarix.portal.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.meltarix.portal.MailApplication
import com.meltarix.portal.StubReader
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.ConfigDocument.Advertisement
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.login.idleUntil
import com.meltarix.portal.login.signInOnScreen
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.NavigationDrawerFolderTypeConverter
import com.meltarix.portal.navigationDrawer.data.DrawerFolder
import com.meltarix.portal.navigationDrawer.ui.CategoriesMode
import com.meltarix.portal.news.NewsFragment
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFragment
import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.OrderFilter
import com.meltarix.portal.tracking.MailTrackerHelper
import com.meltarix.portal.ui.main.MainFragment
import de.web.mobile.android.mail.R
import java.net.URLDecoder
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class HostActivityTest {

    @get:Rule
    val testName = TestName()

    private val app = RuntimeEnvironment.getApplication() as MailApplication
    private val component = ComponentProvider.getApplicationComponent()
    private val database = component.getMailDatabase()
    /**
     * A getter, so every use asks the component again instead of holding what it returned when the
     * test instance was built.
     */
    private val drawerManager get() = component.getNavigationDrawerManager()
    private lateinit var user: String
    private lateinit var accountId: AccountId

    @Before
    fun setUp() {
        // Naming the user after the test method gives each test its own mailbox and account, since
        // putMailbox stores the mailbox under the user's name.
        user = testName.methodName
        putMailbox(user)
        // The account id from the sign-in scopes every database lookup and pixel filter below.
        accountId = signInOnScreen(app, user)
    }

    /**
     * Runs a suspending block on Dispatchers.IO and blocks the test thread until it returns, so
     * DAO calls can be made from plain test code.
     */
    private fun <T> io(block: suspend CoroutineScope.() -> T): T = runBlocking(Dispatchers.IO, block)

    /**
     * Finds the synced folder by the account's uuid and its server id, such as INBOX or Work, and
     * wraps its row id; the !! fails the test if the folder is not stored yet.
     */
    private fun imapFolder(uid: String) = io { database.folderDao().getFolder(accountId.uuid, uid)!!.let { Folder.ImapFolder(it.id) } }

    /**
     * Categories are looked up by type, not name: the orders category that putMailbox creates has
     * type shopping.
     */
    private fun category(type: String) = io { Folder.VirtualFolder(database.virtualFolderDao().getVirtualFolderByType(accountId.uuid, type)!!.id) }

    /**
     * setup() takes the activity through create, start and resume, so its fragments exist when the
     * test goes on.
     */
    private fun start(intent: Intent? = null): ActivityController<HostActivity> =
        Robolectric.buildActivity(HostActivity::class.java, intent).setup()

    private fun HostActivity.mainFragment() = getCurrentMainFragment() as MainFragment

    /**
     * The fragment in the main fragment's container, which holds the MailListFragment or the
     * ShoppingListFragment for the chosen folder.
     */
    private fun HostActivity.shown() = mainFragment().childFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Waits until the container shows a mail list whose current folder equals folder; any other
     * fragment there counts as not yet.
     */
    private fun awaitShown(activity: HostActivity, folder: Folder) =
        idleUntil { (activity.shown() as? MailListFragment)?.getCurrentFolder() == folder }

    /**
     * Every child of the drawer's folder list is cast to TextView, so a row of another type fails
     * the test.
     */
    private fun HostActivity.drawerRows(): List<TextView> = findViewById<LinearLayout>(R.id.navigationDrawerFolders).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    /**
     * Keeps received pixel lines whose section is followed by &, so a section that only starts
     * with the given one does not match, and that end with this account's id, so pixels of other
     * accounts are left out.
     */
    private fun pixels(section: String) =
        StubReader.read("/tracking/_received").lines().filter { it.contains("section=$section&") && it.endsWith("account=${accountId.id}") }

    @Test
    fun tabsShowTheEnabledModulesInOrderAndATabChoiceShowsItsFragmentWithItsPixels() {
        val activity = start().get()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.hostTabs)

        // The tab titles in menu order; the tests below select a tab by item id and expect id 2 to
        // be News and 0 to be Mail.
        assertEquals(listOf("Mail", "Files", "News"), (0 until tabs.menu.size()).map { tabs.menu.getItem(it).title.toString() })
        assertTrue(activity.isInMultiModuleMode())
        assertTrue(activity.getCurrentMainFragment() is MainFragment)

        tabs.selectedItemId = 2
        idleUntil { pixels("click.hostactivity.tab.news").isNotEmpty() }
        assertTrue(activity.getCurrentMainFragment() is NewsFragment)
        // Takes the field between the first and second &: the label, URL-encoded,
        // uivariant=default.
        assertEquals(listOf("label=uivariant%3Ddefault"), pixels("click.hostactivity.tab.news").map { it.substringAfter("&").substringBefore("&") })
        // The selected-event pixel is awaited apart from the click pixel, which idleUntil already
        // waited for.
        StubReader.awaitRead("/tracking/_received") { pixels("event.hostactivity.tab.news.selected").isNotEmpty() }

        tabs.selectedItemId = 0
        assertTrue(activity.getCurrentMainFragment() is MainFragment)
        StubReader.awaitRead("/tracking/_received") { pixels("click.hostactivity.tab.mail").isNotEmpty() }
    }

    @Test
    fun theMailTabShowsTheAccountsDefaultFolderAndFollowsIntentsAndActivityResults() {
        val activity = start().get()
        // With no intent the mail tab opens the account's default folder, here INBOX.
        awaitShown(activity, imapFolder("INBOX"))
        assertEquals(accountId.id, activity.mainFragment().getCurrentAccountId())

        val work = imapFolder("Work")
        // A new activity started with an account id and folder extra opens that folder instead of
        // the default.
        val intent = Intent(app, HostActivity::class.java).putExtra("MailListFragment.AccountId", accountId.id).putExtra("MailListFragment.Folder", work)
        val opened = start(intent).get()
        awaitShown(opened, work)

        val orders = category("shopping")
        val request = Intent(app, AppCompatActivity::class.java)
        // The result is fed back through Robolectric's shadow for request code 7; because its
        // folder is the orders category, the container is expected to switch to the shopping list.
        opened.startActivityForResult(request, 7)
        shadowOf(opened).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("MailListFragment.AccountId", accountId.id).putExtra("MailListFragment.Folder", orders))
        idleUntil { opened.shown() is ShoppingListFragment }
        assertEquals(orders, (opened.shown() as ShoppingListFragment).getCurrentFolder())
    }

    @Test
    fun theOrdersFolderOpensTheShoppingListWhoseFiltersSurviveRecreationAndBackReturnsToTheDefaultFolder() {
        val controller = start()
        awaitShown(controller.get(), imapFolder("INBOX"))
        val orders = category("shopping")
        // Opens the orders category through the main fragment's folder listener, as a drawer
        // choice would, waits for the shopping list and returns its unread filter chip.
        fun HostActivity.openOrders(): Chip {
            mainFragment().getFolderSelectedListener().onFolderSelected(accountId.id, orders, 11)
            idleUntil { shown() is ShoppingListFragment }
            return shown()!!.requireView().findViewById(R.id.shoppingListFilterUnread)
        }
        // Checks the unread filter, leaves the list with back and recreates the activity, so the
        // filter has to outlast both the fragment and the activity to be found checked again
        // below.
        controller.get().openOrders().performClick()
        @Suppress("DEPRECATION")
        controller.get().onBackPressed()
        awaitShown(controller.get(), imapFolder("INBOX"))
        controller.recreate()
        val activity = controller.get()
        awaitShown(activity, imapFolder("INBOX"))

        assertTrue(activity.openOrders().isChecked)
        @Suppress("DEPRECATION")
        assertEquals(listOf(OrderFilter.UNREAD), activity.shown()!!.requireArguments().getParcelableArrayList<OrderFilter>("ShoppingListViewModel.Filters"))

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        awaitShown(activity, imapFolder("INBOX"))
        // Back from the shopping list returns to the inbox instead of finishing the activity.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theDrawerShowsTheFoldersAndAChoiceOpensTheFolderAndChecksTheFolderAds() {
        // The inbox-ad configuration is stored before the activity starts, enabling ads for the
        // newsletter smart category.
        component.getConfigBlocks().filterIsInstance<AdvertisementConfigBlock>().single()
            .persistConfiguration(ConfigDocument(advertisement = Advertisement(inboxAd = Advertisement.InboxAd(enabled = true, enabledSmartCategories = "newsletter"))))
        val activity = start().get()
        awaitShown(activity, imapFolder("INBOX"))
        // Categories come first, then the folders; the inbox shows (2) because putMailbox leaves
        // mails 1 and 2 unread and marks only mail 3 read.
        val rows = listOf("Newsletters", "Orders", "General", "Social media", "Posteingang (2)", "Gesendet", "Work")
        idleUntil { activity.drawerRows().map { it.text.toString() } == rows }

        assertEquals(rows, activity.drawerRows().map { it.text.toString() })
        // The smart inbox teaser is expected to be visible with this configuration.
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.smartInboxTeaserTextView).visibility)

        activity.drawerRows().single { it.text == "Work" }.performClick()
        awaitShown(activity, imapFolder("Work"))
        // Advances the main looper by 50 ms so tasks posted with a short delay run before the
        // row's style is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // A row with no typeface counts as NORMAL, so only a bold typeface passes.
        assertEquals(Typeface.BOLD, activity.drawerRows().single { it.text == "Work" }.typeface?.style ?: Typeface.NORMAL)

        // Marks the smart inbox permission valid for this account, under the key built from its
        // uuid, before the newsletter click.
        app.getSharedPreferences("smart_inbox_permissions", 0).edit().putString("${accountId.uuid}.SI_SMART_INBOX", "VALID").commit()
        val hashedId = component.getPreferences().getAccount(accountId.id)!!.hashedAccountId
        // Parses every ad query the server recorded and keeps those whose external_uid is this
        // account's hashed id.
        val queries = { JSONArray(StubReader.read("/smadi/_received")).let { all -> (0 until all.length()).map(all::getJSONObject) }.filter { it.optString("external_uid") == hashedId } }
        activity.drawerRows().single { it.text == "Newsletters" }.performClick()
        awaitShown(activity, category("newsletter"))
        // Opening the newsletter category is expected to send an ad query for section
        // app_and/newsletter.
        StubReader.awaitRead("/smadi/_received") { queries().any { it.optString("p.section") == "app_and/newsletter" } }
        assertTrue(queries().any { it.optString("p.section") == "app_and/newsletter" })
    }

    @Test
    fun theDrawerStateForcesAFolderOnceDebouncesChoicesAndFollowsTheModulesAccountEvents() = runBlocking {
        val activity = start().get()
        awaitShown(activity, imapFolder("INBOX"))
        val inbox = imapFolder("INBOX")
        val general = category("general")

        // Forcing general for the next opening makes the following setSelectedFolder(inbox) be
        // overridden: the flow still yields general.
        drawerManager.arrangeOpeningAppFromOutside(general, accountId.id, false)
        drawerManager.setSelectedFolder(inbox)
        assertEquals(general, drawerManager.getSelectedFolderFlow().first())
        // Two choices made right after each other leave only the last one, inbox, in the flow.
        drawerManager.setSelectedFolder(imapFolder("Work"))
        drawerManager.setSelectedFolder(inbox)
        assertEquals(inbox, drawerManager.getSelectedFolderFlow().first())

        // With no account selected the drawer manager drops its selected account and falls back to
        // Classical(false, true, Folder.Invalid); selecting the account again gives
        // Classical(true, true, inbox).
        app.getModulesManager().onAccountSelected(null)
        assertNull(drawerManager.selectedAccount)
        assertEquals(CategoriesMode.Classical(false, true, Folder.Invalid), drawerManager.getCategoriesModeFlow().first())
        app.getModulesManager().onAccountSelected(HostAccount(accountId.uuid))
        assertEquals(accountId.id, drawerManager.selectedAccount!!.id)
        assertEquals(CategoriesMode.Classical(true, true, inbox), drawerManager.getCategoriesModeFlow().first())
    }

    @Test
    fun oneInboxOpensTheGeneralCategoryInPlaceOfTheInbox() {
        // Set before start, so the first folder the activity opens is expected to be the general
        // category rather than the inbox.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("feature.mail.one.inbox", true).commit()
        val general = category("general")
        val activity = start().get()
        awaitShown(activity, general)
        drawerManager.determineCategoriesMode(accountId.id)
        // Six rows: the seven of the classical drawer without the inbox.
        idleUntil { activity.drawerRows().size == 6 }

        assertEquals(CategoriesMode.OneInbox(general), runBlocking { drawerManager.getCategoriesModeFlow().first() })
        assertFalse(activity.drawerRows().any { it.text.startsWith("Posteingang") })
        // Only the inbox maps to the general category; Work comes back unchanged.
        assertEquals(general, drawerManager.mapToGeneralFolderIfOneInbox(accountId.id, imapFolder("INBOX")))
        assertEquals(imapFolder("Work"), drawerManager.mapToGeneralFolderIfOneInbox(accountId.id, imapFolder("Work")))
    }

    @Test
    fun theOldDefaultSignatureIsReplacedInTheAccountAndItsIdentitiesAtStart() {
        val preferences = component.getPreferences()
        // The old default signature, padded with a leading space and a trailing newline, is still
        // expected to be replaced.
        preferences.getAccount(accountId.id)!!.apply { signature = " ${app.getString(R.string.default_signature_old)}\n" }.save(preferences)
        // Two identities: one with the old default signature, which should be replaced, and one
        // with its own signature, which should stay.
        val identities = JSONArray().put(JSONObject().put("accountId", accountId.id).put("email", "$user@web.de").put("signature", app.getString(R.string.default_signature_old)))
            .put(JSONObject().put("accountId", accountId.id).put("email", "$user@example.org").put("signature", "Cheers, Kim"))
        app.getSharedPreferences("compose_identities", 0).edit().putString("identities", identities.toString()).commit()

        // The controller is not kept: only the migration that starting the activity triggers
        // matters here.
        start()
        val expected = app.getString(R.string.default_signature)
        idleUntil { preferences.getAccount(accountId.id)!!.signature == expected }
        assertEquals(expected, preferences.getAccount(accountId.id)!!.signature)
        val stored = JSONArray(app.getSharedPreferences("compose_identities", 0).getString("identities", null))
        assertEquals(listOf(expected, "Cheers, Kim"), (0 until stored.length()).map { stored.getJSONObject(it).getString("signature") })
    }

    @Test
    fun theNewsTabOpensTheNewsWebAppWithTheDeviceInfo() {
        val activity = start().get()
        activity.findViewById<BottomNavigationView>(R.id.hostTabs).selectedItemId = 2
        val webView = activity.getCurrentMainFragment()!!.requireView() as WebView

        val url = shadowOf(webView).lastLoadedUrl
        // The news web view loads the base URL with a deviceinfo parameter holding URL-encoded
        // JSON.
        assertTrue(url.startsWith(app.getString(R.string.news_base_url) + "?deviceinfo="))
        val info = JSONObject(URLDecoder.decode(url.substringAfter("deviceinfo="), "UTF-8"))
        assertEquals(35, info.getInt("apilevel"))
        assertEquals(listOf("7.51.2", "android", "p", "free"), listOf("appvers", "d", "orientation", "userlevel").map(info::getString))
        assertTrue(info.getString("screensizewidth").toInt() > 0 && info.has("hw"))
        // The first entry of hids is this account's hashed id.
        assertEquals(component.getPreferences().getAccount(accountId.id)!!.hashedAccountId, info.getJSONArray("hids").getString(0))
        // The User-Agent header starts with the app's package name followed by a slash.
        assertTrue(shadowOf(webView).lastAdditionalHttpHeaders.getValue("User-Agent").startsWith("de.web.mobile.android.mail/"))
    }

    @Test
    fun pixelLabelsAndDrawerCountsFollowTheirRules() {
        // A single folder type 10 yields the newsletter label, while two types yield an empty
        // label.
        assertEquals("foldername=newsletter", MailTrackerHelper.folderTypesToPixelLabel(listOf(10), accountId.id))
        assertEquals("", MailTrackerHelper.folderTypesToPixelLabel(listOf(10, 0), accountId.id))
        assertEquals("uivariant=with_dot", MailTrackerHelper.clickSelectionPixelLabel(true))
        val sent = DrawerFolder(Folder.ImapFolder(1), 2, "Sent", 7, 1)
        // The same folder reports 0 unread with its original type but 7 once its type is 7, so the
        // type decides whether the unread count is passed on.
        assertEquals(0, NavigationDrawerFolderTypeConverter.getNonVirtualFolderRepresentation(sent).unreadCount)
        assertEquals(7, NavigationDrawerFolderTypeConverter.getNonVirtualFolderRepresentation(sent.copy(type = 7)).unreadCount)
    }
}
