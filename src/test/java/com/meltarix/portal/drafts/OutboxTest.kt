/*
 * Robolectric tests of the outbox-sync adapter, run against a mailbox posted to StubReader. setUp
 * posts a mailbox with one server draft before signing in, so accountId is set before any test
 * body runs. Each test then calls adapter methods and checks the results in the draft repository,
 * in the folder rows looked up through folder(), or on the mail list screen. Blocking database and
 * adapter calls go through io. Screen checks poll with idleUntil, because the list, the menu and
 * the synced folders change only after background work and the main looper have run.
 */
package com.meltarix.portal.drafts

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager
import android.view.MenuInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.meltarix.portal.StubReader
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.draftsync.DraftSyncModule
import com.meltarix.portal.android.mail.draftsync.dao.DraftDatabase
import com.meltarix.portal.android.mail.draftsync.enums.DraftAttachmentSourceType
import com.meltarix.portal.android.mail.draftsync.enums.DraftPriority
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState
import com.meltarix.portal.android.mail.outboxsync.database.OutboxDatabase
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxMailPriority
import com.meltarix.portal.android.mail.outboxsync.operation.exception.NonPermanentFailureException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.NonPermanentServerSideEventException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.PermanentFailureException
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.login.idleUntil
import com.meltarix.portal.login.signInOnScreen
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapter
import com.meltarix.portal.manager.AppMonConfigBlock
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.main.MainFragment
import com.meltarix.portal.ui.swipe
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenu

@RunWith(RobolectricTestRunner::class)
class OutboxTest {

    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentProvider.getApplicationComponent()
    /**
     * The adapter under test; every test reaches the outbox-sync code through it.
     */
    private val adapter = component.getMailOutboxSyncModuleAdapter()
    /**
     * Used only to read back what the adapter and the mail list wrote as drafts.
     */
    private val draftRepo = DraftSyncModule.draftSyncComponent.draftRepo
    /**
     * Set in setUp after sign-in. Any field initializer that reads it must be lazy, or it would
     * throw before setUp has run.
     */
    private lateinit var accountId: AccountId

    @Before
    fun setUp() {
        // Seeds one unflagged draft with uid "s1" before sign-in. Tests that need other drafts
        // post a new mailbox with putDrafts.
        putDrafts("s1" to false)
        // Signs in with the login "outbox" and keeps the account id that every lookup and adapter
        // call uses.
        accountId = signInOnScreen(app, "outbox")
    }

    /**
     * The mailbox of the mail stand-in: inbox, drafts and outbox, with the server's drafts by their
     * uid ("s1" is "On the server") and whether they are flagged.
     */
    private fun putDrafts(vararg drafts: Pair<String, Boolean>) {
        // Each folder uses its name as id, name and type.
        val folders = listOf("INBOX", "DRAFTS", "OUTBOX").map { JSONObject().put("id", it).put("name", it).put("type", it) }
        // Only the uid "s1" gets the subject "On the server"; any other uid gets "Also on the
        // server". For example, "s2" to false becomes an unflagged draft with the second subject.
        val serverDrafts = drafts.map { (uid, flagged) ->
            JSONObject().put("mailHeader", JSONObject().put("subject", if (uid == "s1") "On the server" else "Also on the server"))
                .put("attributes", JSONObject().put("mailIdentifier", uid).put("isFlagged", flagged))
        }
        val mailbox = JSONObject().put("folders", JSONArray(folders)).put("drafts", JSONArray(serverDrafts))
        // The post must return 204, so a rejected mailbox fails the test here rather than in a
        // later wait that never ends.
        assertEquals(204, StubReader.post("/mailrest/_set/outbox", mailbox.toString()))
    }

    /**
     * Runs the block on Dispatchers.IO and blocks the test thread until its result is back,
     * keeping database and adapter calls off the main thread.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Looks up the account's folder row by numeric type. The !! fails the test with a
     * NullPointerException if no such folder was synced.
     */
    private fun folder(type: Int) = io { component.getMailDatabase().folderDao().getFolderByType(accountId.id, type)!! }

    /**
     * Lazy because it reads accountId, which only exists after setUp. It writes an HTML body file
     * and passes its file URI. The later assertions trace HIGH to DraftPriority.HIGH and the true
     * argument to dispositionNotificationRequested.
     */
    private val mail by lazy {
        val body = File(app.filesDir, "out.html").apply { writeText("<p>Out</p>") }
        OutboxMailRepresentation(
            accountId.id, Uri.fromFile(body).toString(), "Outgoing", null, "me@example.com", "Out", "x@example.com", null, null,
            OutboxMailPriority.HIGH, true,
        )
    }
    /**
     * The second test expects the file URI, the null thumbnail and the SMART_DRIVE source to carry
     * over unchanged into the saved draft attachment.
     */
    private val attachment = OutboxAttachmentRepresentation("a.txt", "file:///a.txt", null, 1, "text/plain", OutboxAttachmentSourceType.SMART_DRIVE)

    @Test
    fun theDraftsAndOutboxFoldersListTheirMailsWithTheirActions() {
        // Opens the outbox Room database by file name and inserts a row with raw SQL. This
        // bypasses the adapter, so the outbox folder has a mail "Waiting" to list later.
        val outbox = Room.databaseBuilder(app, OutboxDatabase::class.java, "outbox.db").build().openHelper.writableDatabase
        outbox.execSQL(
            "INSERT INTO outboxMail (accountId, subject, priority, dispositionNotificationRequested) VALUES (?, 'Waiting', 3, 0)", arrayOf<Any>(accountId.id),
        )
        // Built after the insert, so the "Waiting" row is already in the database when the screen
        // starts.
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // These lambdas look the fragment, list and adapter up anew on each call, so they follow
        // whatever is current after folder switches.
        val mailList = { (activity.getCurrentMainFragment() as MainFragment).childFragmentManager.findFragmentById(R.id.fragment_container) as MailListFragment }
        val list = { mailList().requireView().findViewById<RecyclerView>(R.id.mailListRecyclerView) }
        // Returns an empty list while the view or adapter is not there yet, so polling can start
        // before the list exists.
        val subjects = { runCatching { (list().adapter as MailListAdapter).currentList.filterIsInstance<MailListMailItem>().map { it.subject } }.getOrDefault(emptyList()) }
        // Builds a fresh RoboMenu through onCreateOptionsMenu on each call, so the items reflect
        // the fragment's current folder.
        val menu = { RoboMenu(app).also { mailList().onCreateOptionsMenu(it, MenuInflater(app)) } }
        // Waits until the mail list fragment has a view; the lookups below would fail before that.
        idleUntil { runCatching { mailList().view }.getOrNull() != null }

        // Each refresh of the drafts is awaited to its end, so none of them writes a draft after the test's next step.
        val refreshed = { refresh: () -> Unit -> System.currentTimeMillis().let { start -> refresh(); idleUntil { folder(1).lastSynced >= start } } }
        // Selects the type-1 folder and waits for its sync. Only "s1" from setUp is listed.
        refreshed { mailList().onMailListSelected(Folder.ImapFolder(folder(1).id)) }
        idleUntil { subjects() == listOf("On the server") }
        assertEquals(listOf("On the server"), subjects())
        // Maps each listed subject to its star, so the server's isFlagged value can be checked per
        // draft.
        val starred = { (list().adapter as MailListAdapter).currentList.filterIsInstance<MailListMailItem>().associate { it.subject to it.isStarred } }
        // Flags "s1" and adds an unflagged "s2". After the refresh, the stars must match these
        // flags.
        putDrafts("s1" to true, "s2" to false)
        refreshed { mailList().onRefresh() }
        idleUntil { starred() == mapOf("On the server" to true, "Also on the server" to false) }
        assertEquals(mapOf("On the server" to true, "Also on the server" to false), starred())
        // Leaves only "s2" on the server. After the refresh, "On the server" must be gone from the
        // list.
        putDrafts("s2" to false)
        refreshed { mailList().onRefresh() }
        idleUntil { subjects() == listOf("Also on the server") }
        assertEquals(listOf("Also on the server"), subjects())
        // No request containing folders/DRAFTS/mails reached the server during the refreshes
        // above.
        assertFalse(StubReader.read("/mailrest/_received/outbox").contains("folders/DRAFTS/mails"))
        // Saves the outbox mail as a draft without attachments. It appears next to the server
        // draft; the order is not asserted, hence the set.
        io { adapter.saveAsDraft(mail, emptyList()) }
        idleUntil { subjects().size == 2 }
        assertEquals(setOf("Also on the server", "Outgoing"), subjects().toSet())
        // Swipes the second row; no snackbar may appear from it.
        swipe(list(), list().getChildAt(1))
        assertEquals(null, activity.findViewById<View>(com.google.android.material.R.id.snackbar_text))
        // In this folder the menu offers exactly Delete and Select all, in that order.
        assertEquals(listOf("Delete", "Select all"), (0 until menu().size()).map { menu().getItem(it).title.toString() })

        // Picks the menu item by title; first throws NoSuchElementException if the title is
        // missing.
        val action = { title: String -> menu().let { m -> mailList().onOptionsItemSelected((0 until m.size()).map(m::getItem).first { it.title == title }) } }
        action("Select all")
        // Select all must activate both visible rows before Delete runs, so Delete acts on both
        // drafts.
        idleUntil { (0 until list().childCount).map(list()::getChildAt).count { it.isActivated } == 2 }
        action("Delete")
        idleUntil { subjects().isEmpty() }
        // Deleting both rows leaves no draft in the repository, whether it came from the server or
        // was saved locally.
        assertEquals(emptyList<String>(), io { draftRepo.getDrafts(accountId.id) })

        // Switches to the type-4 folder, which lists the "Waiting" row inserted by SQL above.
        mailList().onMailListSelected(Folder.ImapFolder(folder(4).id))
        idleUntil { subjects() == listOf("Waiting") }
        val waiting = (list().adapter as MailListAdapter).currentList.indexOfFirst { (it as? MailListMailItem)?.subject == "Waiting" }
        // Clicking the outbox mail removes it from this list and leaves it in the draft repository
        // under the same subject.
        list().findViewHolderForAdapterPosition(waiting)!!.itemView.performClick()
        idleUntil { subjects().isEmpty() }
        assertEquals(listOf("Waiting"), io { draftRepo.getDrafts(accountId.id) }.map { it.subject })

        // The type-0 folder offers no menu items. It is polled because the menu follows the switch
        // only once the screen has updated.
        mailList().onMailListSelected(Folder.ImapFolder(folder(0).id))
        idleUntil { menu().size() == 0 }
        assertEquals(0, menu().size())
    }

    @Test
    fun anOutboxMailIsSavedAsADraftAndAFailedSaveIsReported() {
        // Saves with one attachment. The assertions below trace each field of mail and attachment
        // into the stored draft.
        io { adapter.saveAsDraft(mail, listOf(attachment)) }
        val draft = io { draftRepo.getDrafts(accountId.id) }.single()
        assertEquals("Outgoing", draft.subject)
        assertEquals(DraftPriority.HIGH, draft.priority)
        assertTrue(draft.dispositionNotificationRequested)
        // A newly saved draft starts in the PENDING sync state.
        assertEquals(DraftSyncState.PENDING, draft.draftSyncState)
        // The attachment is read through getDraft by the draft's id, since getDrafts is only used
        // here to find that id.
        val saved = io { draftRepo.getDraft(draft.draftId) }.attachments.single()
        assertEquals(listOf("file:///a.txt", null), listOf(saved.attachmentUri, saved.thumbnailUri))
        assertEquals(DraftAttachmentSourceType.SMART_DRIVE, saved.draftSourceType)

        // Persists a config with app monitoring enabled, so the failed save below is reported to
        // the app-errors endpoint.
        val appMon = AppMonConfigBlock(dagger.Lazy { PreferenceManager.getDefaultSharedPreferences(app) })
        appMon.persistConfiguration(ConfigDocument(appMon = ConfigDocument.AppMon(enabled = true)))
        // Dropping the attachment table makes the next save with an attachment fail inside the
        // drafts database.
        Room.databaseBuilder(app, DraftDatabase::class.java, "drafts.db").build().openHelper.writableDatabase.execSQL("DROP TABLE draftAttachment")
        // Runs without runCatching, so the adapter must handle the failure itself; a thrown
        // exception would fail the test.
        io { adapter.saveAsDraft(mail, listOf(attachment)) }
        // Waits until the recorded app errors contain the insert-draft failure; the assertion
        // shows the recorded body if it does not.
        val errors = StubReader.awaitRead("/appmon/app-errors") { it.contains("mail_submission_insert_draft_failed") }
        assertTrue(errors, errors.contains("mail_submission_insert_draft_failed"))
    }

    /**
     * The Files tab's provider as a test gives it: a download URL, an error type, or a refusal.
     */
    class SmartDriveProvider : ContentProvider() {
        /**
         * Answers only on arg; method and extras are ignored. "file" gives a download URL,
         * "offline" gives error type NETWORK, and any other value throws SecurityException.
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = when (arg) {
            "file" -> bundleOf("downloadUrl" to "https://drive/file")
            "offline" -> bundleOf("errorType" to "NETWORK")
            else -> throw SecurityException("refused")
        }

        /**
         * The remaining operations do nothing and return null or 0; only call is used by the
         * adapter in these tests.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun smartDriveAnswersMapToTheOutboxFailures() {
        // Returns the exception the adapter throws for the resource id, or null if it returns
        // normally.
        val failure = { resourceId: String -> runCatching { adapter.requestSmartDriveAttachmentDownloadUri(accountId.id, resourceId) }.exceptionOrNull() }
        // Before the provider is registered, "file" fails with a server-side exception carrying
        // status 500. The cast fails the test if another exception type, or none, comes back.
        val serverSide = failure("file") as NonPermanentServerSideEventException
        assertEquals(500, serverSide.responseStatus.code)

        // Registers the provider under the authority the adapter queries, so the following calls
        // reach call above.
        Robolectric.setupContentProvider(SmartDriveProvider::class.java, "de.web.mobile.android.mail.smartdrive")
        // A download URL is returned as it is.
        assertEquals("https://drive/file", adapter.requestSmartDriveAttachmentDownloadUri(accountId.id, "file"))
        // The NETWORK error type becomes a non-permanent failure, while the SecurityException for
        // "secret" becomes a permanent one.
        assertTrue(failure("offline") is NonPermanentFailureException)
        assertTrue(failure("secret") is PermanentFailureException)
    }

    @Test
    fun theOutboxRefreshFlagAndTheDraftsIntentReachTheirFolders() {
        // Called through runBlocking on IO; the flag must show on the type-4 folder row and clear
        // again with false.
        runBlocking(Dispatchers.IO) { adapter.setOutboxIsRefreshing(accountId.id, true) }
        assertTrue(folder(4).currentlyRefreshing)
        runBlocking(Dispatchers.IO) { adapter.setOutboxIsRefreshing(accountId.id, false) }
        assertFalse(folder(4).currentlyRefreshing)

        // The intent opens HostActivity on the account's type-1 folder, with
        // FLAG_ACTIVITY_NEW_TASK set.
        val intent = io { adapter.getDraftFolderIntent(accountId.id) }
        assertEquals(HostActivity::class.java.name, intent.component!!.className)
        assertEquals(accountId.id, intent.getLongExtra(HostActivity.KEY_MAIL_ACCOUNT_ID, -1))
        assertEquals(Folder.ImapFolder(folder(1).id), intent.getParcelableExtra(HostActivity.KEY_MAIL_FOLDER, Folder::class.java))
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // A freshly signed-in account has not been upselled recently.
        assertFalse(adapter.hasAccountRecentlyUpselled(accountId.id))
    }
}
