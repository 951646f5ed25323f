package com.meltarix.portal.ui

import android.graphics.Bitmap
import android.content.Intent
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.meltarix.portal.StubReader
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.mailutils.SectionHeader
import com.meltarix.portal.android.mail.types.FolderType
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.ConfigDocument.Advertisement
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.login.idleUntil
import com.meltarix.portal.login.signInOnScreen
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListFooterItem
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.data.MailListSectionHeader
import com.meltarix.portal.mail.maillist.view.EmptyFolderHeaderView
import com.meltarix.portal.mail.maillist.view.FragmentsSharedViewModel
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.mail.maillist.view.StickyHeaderItemDecoration
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapter
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.model.Folder
import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartInboxHeaderFragment
import com.meltarix.portal.smartinbox.socialmedia.SocialMediaSmartInboxHeaderFragment
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderFragment
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsOverviewActivity
import com.meltarix.portal.ui.main.MainFragment
import com.meltarix.portal.ui.maillist.oneinbox.MailListVirtualFolderItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class MailListTest {

    @get:Rule
    val testName = TestName()

    private val app = RuntimeEnvironment.getApplication()
    private val database = ComponentProvider.getApplicationComponent().getMailDatabase()
    private lateinit var user: String
    private lateinit var accountId: AccountId
    private lateinit var activity: HostActivity
    private var earlierPixels = 0

    @Before
    fun setUp() {
        user = testName.methodName
        putMailbox(user)
        accountId = signInOnScreen(app, user)
        // Counts the pixels logged before this test, so later checks see only the ones it caused.
        earlierPixels = StubReader.read("/tracking/_received").lines().size
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Every test starts once the three inbox mails are listed.
        idleUntil { subjects().size == 3 }
    }

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun folder(uid: String) = io { Folder.ImapFolder(database.folderDao().getFolder(accountId.uuid, uid)!!.id) }

    private fun category(type: String) = io { Folder.VirtualFolder(database.virtualFolderDao().getVirtualFolderByType(accountId.uuid, type)!!.id) }

    private fun mailList() = (activity.getCurrentMainFragment() as MainFragment).childFragmentManager
        .findFragmentById(R.id.fragment_container) as MailListFragment

    private fun recyclerView(): RecyclerView = mailList().requireView().findViewById(R.id.mailListRecyclerView)

    private fun items() = (recyclerView().adapter as MailListAdapter).currentList

    /**
     * Before the fragment or its adapter exists the lookups throw, so an empty list is returned
     * while idling.
     */
    private fun subjects() = runCatching { items().filterIsInstance<MailListMailItem>().map { it.subject } }.getOrDefault(emptyList())

    @Test
    fun theListShowsTheFoldersMailsUnderTheirSectionHeaderWithMarksAndAFooter() {
        val items = items()
        // All three mails fall under the single Older section header at position 0.
        assertEquals(MailListSectionHeader(SectionHeader.Older), items.first())
        assertEquals(listOf("Mail 3", "Mail 2", "Mail 1"), subjects())
        // Mail 3 is read and the other two are unread, matching the inbox count of 2.
        assertEquals(listOf(false, true, true), items.filterIsInstance<MailListMailItem>().map { it.isUnread })
        assertTrue(items.last() is MailListFooterItem)

        val rows = (0 until recyclerView().childCount).map(recyclerView()::getChildAt)
        assertEquals(app.getString(SectionHeader.Older.stringId), rows[0].findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Sender 3", rows[1].findViewById<TextView>(R.id.sender).text.toString())
        assertEquals("Mail 3", rows[1].findViewById<TextView>(R.id.subject).text.toString())
        // Drawing runs the item decorations, which is what sets the sticky header position.
        recyclerView().draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        assertEquals(0, (recyclerView().getItemDecorationAt(0) as StickyHeaderItemDecoration).stickyHeaderPosition)

        // Looked up anew on each use, because the row can be rebound after its state changes.
        val row = { recyclerView().findViewHolderForAdapterPosition(1)!!.itemView }
        row().findViewById<View>(R.id.contactBadge).performClick()
        idleUntil { row().isActivated }
        assertTrue(row().isActivated)
        // A second tap on the contact badge deselects the row.
        row().findViewById<View>(R.id.contactBadge).performClick()
        idleUntil { !row().isActivated }
        assertFalse(row().isActivated)
    }

    @Test
    fun theRowsSeenCountTheirTrustedMailAndExposurePixelsOnce() {
        val pixels = { StubReader.read("/tracking/_received").lines().drop(earlierPixels).filter { it.endsWith("account=${accountId.id}") } }
        val trusted = "section=event.maillist.trusted&label=type%3Dview%26logoid%3Dlogo2%26checkid%3Dcheck2%26foldertype%3D0"
        // Labels are URL-encoded: "=" as %3D and the "&" between inner pairs as %26;
        // imageswithdiscount is empty.
        val exposure = "section=event.maillist.mail.expose&label=logoid%3Dlogo2%26checkid%3Dcheck2%26mailuid%3Dm2%26images%3Dimages%26" +
            "imageswithdiscount%3D%26foldername%3D0%26position%3D2"
        idleUntil { pixels().any { it.contains(trusted) } && pixels().any { it.contains(exposure) } }
        val mailIds = items().filterIsInstance<MailListMailItem>().map { it.id }
        // Marking all mails read rebinds their rows; the half second below leaves room for any
        // repeated pixel to arrive.
        io { database.mailDao().updateMailUnreadState(mailIds, false) }
        idleUntil { items().filterIsInstance<MailListMailItem>().none { it.isUnread } }
        Thread.sleep(500)
        assertEquals(1, pixels().count { it.contains(trusted) })
        // Each pixel is still counted once after the rows were rebound.
        assertEquals(1, pixels().count { it.contains(exposure) })
    }

    @Test
    fun theListFollowsItsFolderFallsBackToTheDefaultFolderAndShowsTheUnifiedInbox() {
        val work = folder("Work")
        mailList().onMailListSelected(work)
        idleUntil { subjects().isEmpty() }
        assertTrue(items().none { it is MailListFooterItem })

        // Deleting the folder on screen makes the list fall back to the inbox.
        io { database.folderDao().deleteFolders(listOf(work.folderId)) }
        idleUntil { mailList().getCurrentFolder() == folder("INBOX") && subjects().size == 3 }
        assertEquals(folder("INBOX"), mailList().getCurrentFolder())

        val news = io { Folder.VirtualFolder(database.virtualFolderDao().getVirtualFolderByType(accountId.uuid, "newsletter")!!.id) }
        // Every mail is marked new so that opening the newsletter category can be seen to clear
        // the flag.
        io { database.openHelper.writableDatabase.execSQL("UPDATE mail SET isNew = 1") }
        mailList().onMailListSelected(news)
        val newMails = { io { database.openHelper.readableDatabase.query("SELECT COUNT(*) FROM mail WHERE isNew = 1").use { it.moveToFirst(); it.getInt(0) } } }
        idleUntil { subjects().isNotEmpty() && newMails() == 0 }
        assertEquals(listOf("Mail 3", "Mail 2", "Mail 1"), subjects())
        assertEquals(0, newMails())

        // An account without a uid selects the unified inbox, whose account id is -100.
        activity.selectAccount(HostAccount(null))
        idleUntil { mailList().getCurrentAccountId() == -100L && subjects().size == 3 }
        assertEquals(listOf("Mail 3", "Mail 2", "Mail 1"), subjects())
    }

    @Test
    fun pullingTheListRefreshesTheFolderWhileTheIndicatorShows() {
        // Counts the quoted entries in the request log that contain "/mails".
        val calls = { StubReader.read("/mailrest/_received/$user").split("\"").count { it.contains("/mails") } }
        val before = calls()
        mailList().onRefresh()
        val indicator = mailList().requireView().findViewById<SwipeRefreshLayout>(R.id.mailListRefresh)
        // The manual refresh flow replays true while the pulled refresh runs.
        idleUntil { mailList().viewModel._isManualRefreshFlow.replayCache == listOf(true) }
        assertEquals(listOf(true), mailList().viewModel._isManualRefreshFlow.replayCache)
        StubReader.awaitRead("/mailrest/_received/$user") { calls() > before }
        idleUntil { !indicator.isRefreshing }
        assertFalse(indicator.isRefreshing)
    }

    @Test
    fun theGeneralCategoryListsTheOtherCategoriesOverItsMailsAndARowOpensItsCategory() {
        mailList().onMailListSelected(category("general"))
        idleUntil { items().any { it is MailListVirtualFolderItem } }
        // The other categories are listed above the mails in this order, so row 0 is the
        // newsletter category.
        assertEquals(listOf("news", "orders", "social"), items().filterIsInstance<MailListVirtualFolderItem>().map { it.name })

        recyclerView().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { mailList().getCurrentFolder() == category("newsletter") && items().none { it is MailListVirtualFolderItem } }
        assertEquals(category("newsletter"), mailList().getCurrentFolder())
        assertTrue(items().none { it is MailListVirtualFolderItem })
    }

    @Test
    fun theSocialMediaCategoryShowsItsLabelAndTheNewsletterCategoryItsLinkWithTheirPixels() {
        val header = { mailList().childFragmentManager.findFragmentById(R.id.mailListHeader) as? SmartInboxHeaderFragment }
        mailList().onMailListSelected(category("social"))
        idleUntil { header()?.smartInboxHeaderView != null }

        assertTrue(header() is SocialMediaSmartInboxHeaderFragment)
        assertEquals(app.getString(R.string.smartview_social_media_category_text), header()!!.smartInboxHeaderView!!.labelText)
        val pixel = "section=event.smartinbox.header.view&label=category%3Dsocialmedia%26source%3D14%26type%3Dcategory_label&account=${accountId.id}"
        assertTrue(StubReader.awaitRead("/tracking/_received") { it.contains(pixel) }.contains(pixel))

        mailList().onMailListSelected(category("newsletter"))
        idleUntil { header() is NewsletterSmartInboxHeaderFragment && header()?.smartInboxHeaderView != null }
        // The link is the second child of the header view.
        val link = header()!!.smartInboxHeaderView!!.getChildAt(1) as TextView
        assertEquals(app.getString(R.string.smartview_newsletter_category_link), link.text.toString())
        link.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SmartInboxSettingsOverviewActivity::class.java.name, started.component!!.className)
        val click = "section=click.smartinbox.header.link&label=category%3Dnewsletter%26source%3D10%26type%3Dcategory_link&account=${accountId.id}"
        assertTrue(StubReader.awaitRead("/tracking/_received") { it.contains(click) }.contains(click))

        mailList().onMailListSelected(folder("INBOX"))
        // A plain folder shows no smart inbox header.
        idleUntil { header() == null }
        assertEquals(null, header())
    }

    private fun swipe(subject: String) = swipe(recyclerView(), row(subject)!!)

    /**
     * Null when no row for the subject is bound.
     */
    private fun row(subject: String) =
        recyclerView().findViewHolderForAdapterPosition(items().indexOfFirst { (it as? MailListMailItem)?.subject == subject })?.itemView

    private fun snackbarText() = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun swipedMailsAreDeletedWithOneUndoWhereTheFolderAllowsItAndAfterAConfirmationElsewhere() {
        swipe("Mail 3")
        idleUntil { subjects() == listOf("Mail 2", "Mail 1") }
        assertEquals("1 mail deleted", snackbarText())
        swipe("Mail 2")
        // The second swipe adds to the same snackbar, so one undo restores both mails.
        idleUntil { subjects() == listOf("Mail 1") && snackbarText() == "2 mails deleted" }
        assertEquals("2 mails deleted", snackbarText())
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idleUntil { subjects().size == 3 }
        assertEquals(listOf("Mail 3", "Mail 2", "Mail 1"), subjects())
        // The swipe deletion also sends its pixel.
        assertTrue(StubReader.read("/tracking/_received").contains("section=event.maillist.delete.swipe"))

        // In a trash folder deletion cannot be undone, so a swipe asks for confirmation on the row
        // and the mail stays until then.
        setInboxType(FolderTypes.FOLDER_TYPE_TRASH)
        swipe("Mail 3")
        val confirmation = { row("Mail 3")?.findViewById<View>(R.id.deleteConfirmation) }
        idleUntil { confirmation()?.visibility == View.VISIBLE }
        assertEquals(3, subjects().size)
        confirmation()!!.performClick()
        idleUntil { subjects() == listOf("Mail 2", "Mail 1") }
        assertEquals(listOf("Mail 2", "Mail 1"), subjects())
    }

    private fun setInboxType(type: Int) {
        val inbox = folder("INBOX").folderId
        io { database.runInTransaction { database.openHelper.writableDatabase.execSQL("UPDATE folder SET type = ? WHERE _id = ?", arrayOf<Any>(type, inbox)) } }
        // Keeps the looper running for half a second of wall-clock time so the list picks up the
        // changed folder type.
        val end = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > end }
    }

    @Test
    fun theTrashsEmptyButtonDeletesItsMailsForGoodHidesAndTellsTheMailTab() {
        val cleared = mutableListOf<Unit>()
        // observeForever needs no lifecycle owner, so every folder-cleared event is recorded.
        ViewModelProvider(activity)[FragmentsSharedViewModel::class.java].folderClearedLiveData.observeForever { cleared.add(it) }
        setInboxType(FolderTypes.FOLDER_TYPE_TRASH)
        val header = { (0 until recyclerView().childCount).map(recyclerView()::getChildAt).filterIsInstance<EmptyFolderHeaderView>().firstOrNull() }
        idleUntil { header()?.emptyButton?.visibility == View.VISIBLE }
        assertEquals(3, subjects().size)

        header()!!.emptyButton.performClick()
        idleUntil { subjects().isEmpty() && cleared.isNotEmpty() }
        // Emptying the folder emits exactly one cleared event.
        assertEquals(listOf(Unit), cleared)
        assertEquals(View.GONE, header()!!.emptyButton.visibility)

        val calls = { StubReader.read("/mailrest/_received/$user").split("\"").count { it.contains("/mails") } }
        val before = calls()
        // A refresh after emptying still fetches from the stub, yet the list stays empty, so the
        // mails are gone there too.
        mailList().onRefresh()
        StubReader.awaitRead("/mailrest/_received/$user") { calls() > before }
        idleUntil { !mailList().requireView().findViewById<SwipeRefreshLayout>(R.id.mailListRefresh).isRefreshing }
        assertEquals(emptyList<String>(), subjects())
    }

    @Test
    fun tappingAnInboxAdOpensItsPageInAnotherAppAndCallsItsClickTrackingUrlsOnce() {
        ComponentProvider.getApplicationComponent().getConfigBlocks().filterIsInstance<AdvertisementConfigBlock>().single()
            .persistConfiguration(ConfigDocument(advertisement = Advertisement(inboxAd = Advertisement.InboxAd(enabled = true))))
        // Two click tracking URLs on the local stub; both must be called.
        val clicks = listOf("a", "b").map { "http://127.0.0.1:18080/adtracking/click/$user/$it" }
        // The ad expires one hour ahead (3,600,000 ms), so it is still valid during the test.
        val ad = JSONObject().put("position", 1).put("sender", "Shop").put("subject", "Offer").put("contentUrl", "http://ads.example/1")
            .put("expiresAt", System.currentTimeMillis() + 3_600_000).put("measurePoints", JSONObject().put("clickUrls", JSONArray(clicks)))
            .put("adImages", JSONObject().put("contents", JSONArray().put(JSONObject().put("adImage", "http://ads.example/1.png").put("clickUrl", "https://shop.example/offer"))))
        // Sets the ads the stub returns for the inbox ad section.
        val serve = { ads: JSONArray -> StubReader.post("/smadi/_set", JSONObject().put("section", "app_and/inbox").put("inboxAds", ads).toString()) }
        serve(JSONArray().put(ad))
        putMailbox(user, newestRead = false)
        mailList().onRefresh()
        val adRow = { items().indexOfFirst { it is MailListInboxAdItem } }
        idleUntil { adRow() >= 0 }
        serve(JSONArray())

        recyclerView().findViewHolderForAdapterPosition(adRow())!!.itemView.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val opened = shadowOf(activity).nextStartedActivity
        // The ad opens its image's click URL in another app, not its contentUrl.
        assertEquals(Intent.ACTION_VIEW to "https://shop.example/offer", opened.action to opened.dataString)
        val hits = { JSONArray(StubReader.read("/adtracking/_received")).let { all -> (0 until all.length()).map(all::getString) }.filter { "/click/$user/" in it } }
        StubReader.awaitRead("/adtracking/_received") { hits().size == 2 }
        // Leaves time for any repeated call, so each URL must show up exactly once.
        Thread.sleep(300)
        // The log holds paths without the host part.
        assertEquals(clicks.map { it.removePrefix("http://127.0.0.1:18080") }.sorted(), hits().sorted())
    }

    @Test
    fun folderTypesFollowTheirRules() {
        assertEquals(11, FolderTypes.FOLDER_NAME_TO_TYPE["shopping"])
        assertEquals(FolderType.SmartFolder.General, FolderType.fromValue(12))
        assertTrue(FolderTypes.isSmartInboxFolderType(17) && !FolderTypes.isSmartInboxFolderType(0))
        assertTrue(FolderTypes.isVirtualFolderType(18) && !FolderTypes.isVirtualFolderType(7) && !FolderTypes.isVirtualFolderType(10))
        assertTrue(FolderTypes.isDeletionUndoable(0) && !FolderTypes.isDeletionUndoable(3))
        assertFalse(FolderTypes.isSwipeEnabledFolder(1))
        // An unknown virtual folder name maps to type 16.
        assertEquals(16, FolderTypes.convertVirtualFolderTypeToFolderType("unknown"))
    }
}
