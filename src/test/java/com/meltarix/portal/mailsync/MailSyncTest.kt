/*
 * Runs the mail sync against the test server end to end. Each test signs in its own account, named
 * after the test method, and posts a mailbox as JSON to the server. It then runs folder listing
 * and folder or smart-folder sync, and checks the mail database, the account preferences and the
 * request paths the server recorded. The order matters: setMailbox comes before listFolders, and
 * listFolders comes before inbox(), because the folder rows only exist once the folders have been
 * listed. Part of the sync finishes in the background, so most checks poll with await instead of
 * asserting right after the call.
 */
package com.meltarix.portal.mailsync

import android.net.Uri
import com.meltarix.portal.StubReader
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.mailsync.sync.MailSyncAccount
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.login.signIn
import com.meltarix.portal.manager.AnalyticsConfigBlock
import com.meltarix.portal.manager.FeaturesConfigBlock
import com.meltarix.portal.model.Folder
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MailSyncTest {

    @get:Rule
    val testName = TestName()

    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentProvider.getApplicationComponent()
    private val database = component.getMailDatabase()
    /**
     * Set per test in setUp from the method name, so every test gets its own server mailbox and
     * account and sees no requests recorded for other tests.
     */
    private lateinit var user: String
    private lateinit var accountId: AccountId
    /**
     * Built anew from accountId on each read, so it throws if read before setUp has assigned the
     * lateinit field.
     */
    private val syncAccount get() = MailSyncAccount(accountId.uuid, accountId.id)

    @Before
    fun setUp() {
        user = testName.methodName
        accountId = signIn(app, user)
    }

    /**
     * Blocks the test thread until the suspend block has finished on Dispatchers.IO; every
     * database and sync call in these tests goes through it.
     */
    private fun <T> io(block: suspend CoroutineScope.() -> T): T = runBlocking(Dispatchers.IO, block)

    /**
     * Polls every 50 ms for up to 30 seconds, then asserts the condition once more, so a timeout
     * fails the test instead of passing through; unlike idleUntil, it never runs the main looper.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(condition())
    }

    /**
     * One mail in the server's JSON shape. The date is used as both the header date and the
     * internal date, so m1..m40 with date = n × 1000 gives the ordering and the sync points the
     * tests expect. The body carries a script and several head elements, so the cleanup of stored
     * bodies can be checked.
     */
    private fun header(id: String, date: Long, virtualFolders: List<String> = emptyList(), read: Boolean = false) = JSONObject()
        .put("mailURI", id)
        .put("mailHeader", JSONObject().put("from", "Sender <sender@example.com>").put("to", JSONArray(listOf("a@web.de", "b@web.de"))).put("subject", "Mail $id").put("date", date))
        .put("attribute", JSONObject().put("folderIdentifier", "INBOX").put("internalDate", date).put("read", read).put("virtualFolderIdentifiers", JSONArray(virtualFolders)))
        .put("body", "<html><head><title>T</title><meta http-equiv=\"refresh\" content=\"0;url=x\"><meta http-equiv=\"Content-Type\" content=\"text/html\"><meta name=\"viewport\" content=\"w\"><style>p{}</style><link rel=\"stylesheet\"></head><body><p>Hello $id</p><script>alert(1)</script></body></html>")

    /**
     * Six special folders, each with its type as id, plus a plain "Work" folder and one "news"
     * virtual folder. With null, an empty body is posted; the tests then expect the following sync
     * calls to fail, for example with the 401 in the tracking test.
     */
    private fun setMailbox(mails: List<JSONObject>?) {
        val folders = listOf("INBOX" to "Posteingang", "DRAFTS" to "Entwürfe", "ARCHIV" to "Archiv", "OUTBOX" to "Postausgang", "SENT" to "Gesendet", "TRASH" to "Papierkorb")
            .map { (type, name) -> JSONObject().put("id", type).put("name", name).put("type", type) } +
            JSONObject().put("id", "Work").put("name", "Work").put("type", "DEFAULT")
        val mailbox = mails?.let {
            JSONObject().put("folders", JSONArray(folders)).put("mails", JSONArray(it))
                .put("virtualFolders", JSONArray().put(JSONObject().put("id", "news").put("name", "Newsletter").put("type", "newsletter")))
        }
        assertEquals(204, StubReader.post("/mailrest/_set/$user", mailbox?.toString().orEmpty()))
    }

    /**
     * Request paths the server recorded for this user, in arrival order.
     */
    private fun received(): List<String> = JSONArray(StubReader.read("/mailrest/_received/$user")).let { array -> (0 until array.length()).map { array.getString(it) } }

    /**
     * Lists the folders with false as the second argument; this fills the folder and
     * virtual-folder tables and the folder names in the account preferences.
     */
    private fun listFolders() = io { MailSyncModule.mailSyncComponent.listSmartFolderOperation.execute(accountId.uuid, false) }

    private fun folder(uid: String) = io { database.folderDao().getFolder(accountId.uuid, uid) }

    private fun inbox(): Folder.ImapFolder = folder("INBOX")!!.toImapFolder()

    private fun storedUids(folder: Folder.ImapFolder) = io { database.mailDao().getMailUidsNewestFirst(folder.folderId, accountId.id) }

    /**
     * Runs raw SQL on the readable database and answers what read makes of the first row, or null
     * when there is no row.
     */
    private fun <T> queryOne(sql: String, read: (android.database.Cursor) -> T): T? =
        io { database.openHelper.readableDatabase.query(sql).use { if (it.moveToFirst()) read(it) else null } }

    /**
     * Reads the inbox row anew, then runs preSync before sync, which is the order these tests
     * always use.
     */
    private fun syncInbox(): Folder.ImapFolder {
        val inbox = inbox()
        component.getBaseFolderSync().run {
            preSync(syncAccount, inbox)
            sync(syncAccount, inbox)
        }
        return inbox
    }

    @Test
    fun foldersAreListedWithTheSpecialFoldersAndTheEtagFollowsTheLanguage() {
        setMailbox(emptyList())
        listFolders()

        val types = io { database.folderDao().getFolders(accountId.uuid) }.associate { it.uid to it.type }
        // Each of the seven listed folders is stored under a different type value.
        assertEquals(mapOf("INBOX" to 0, "DRAFTS" to 1, "ARCHIV" to 8, "OUTBOX" to 4, "SENT" to 2, "TRASH" to 3, "Work" to 7), types)
        assertEquals("newsletter", io { database.virtualFolderDao().getVirtualFolders(accountId.uuid) }.single().type)
        component.getPreferences().getAccount(accountId.uuid)!!.run {
            // The server lists no spam folder, so that name is stored as "-NONE-".
            assertEquals(listOf("Posteingang", "Entwürfe", "Archiv", "Postausgang", "Gesendet", "Papierkorb", "-NONE-"),
                listOf(inboxFolderName, draftsFolderName, archiveFolderName, outboxFolderName, sentFolderName, trashFolderName, spamFolderName))
        }

        // The unchanged list is not modified for the kept etag: a folder removed here stays removed.
        io { database.folderDao().deleteFolders(listOf(folder("Work")!!.id)) }
        listFolders()
        assertNull(folder("Work"))

        // Switches to a language other than the current one, French unless it already is French.
        // The listing after the switch no longer counts as unchanged, so Work comes back. finally
        // restores the default locale for later tests.
        val language = Locale.getDefault()
        try {
            Locale.setDefault(if (language.language == "fr") Locale.GERMAN else Locale.FRENCH)
            listFolders()
        } finally {
            Locale.setDefault(language)
        }
        assertNotNull(folder("Work"))
    }

    @Test
    fun imapFolderSyncsItsNewestMailsThenChangesAndLoadsMoreInPagesOfTen() {
        // m1..m40 with dates 1000..40000. The first sync stores the 25 newest, m40..m16, and sets
        // the sync point to the oldest stored date, 16000.
        val mails = (1..40).map { header("m$it", it * 1000L) }
        setMailbox(mails)
        listFolders()

        val inbox = syncInbox()
        await { storedUids(inbox).size == 25 && folder("INBOX")!!.syncPoint == 16000L }
        assertEquals((40 downTo 16).map { "m$it" }, storedUids(inbox))
        assertTrue(received().contains("folders/INBOX/mails?amount=25"))
        val bodyUri = { queryOne("SELECT mailBodyURI FROM mail WHERE remote_mail_uid = 'm40'") { it.getString(0) } }
        // The body file is written after the mail row, hence the wait.
        await { bodyUri() != null }
        val body = File(Uri.parse(bodyUri()).path!!).readText()
        assertTrue(body, body.contains("Hello m40") && !body.contains("<script"))
        val head = org.jsoup.Jsoup.parse(body).head().children().map { it.tagName() + it.attr("http-equiv") }
        // Of the head, only title, one meta without http-equiv and style remain: both http-equiv
        // metas and the stylesheet link are dropped.
        assertEquals(listOf("title", "meta", "style"), head)

        // Loads ten mails before the sync point 16000, that is m15..m6, and moves the sync point
        // down to 6000.
        io { component.getBaseFolderSync().loadMore(syncAccount, inbox) }
        assertEquals((40 downTo 6).map { "m$it" }, storedUids(inbox))
        assertTrue(received().contains("folders/INBOX/mails?amount=10&before=16000"))
        assertEquals(6000L, folder("INBOX")!!.syncPoint)

        // m40 is removed, m39 is now read and m41 is new. The following sync asks for everything
        // after the sync point 6000 and leaves the sync point where it was.
        setMailbox(mails.filter { it.getString("mailURI") != "m40" }.map { if (it.getString("mailURI") == "m39") header("m39", 39_000, read = true) else it } + header("m41", 41_000))
        syncInbox()
        await {
            val uids = storedUids(inbox)
            "m41" in uids && "m40" !in uids && queryOne("SELECT isUnread FROM mail WHERE remote_mail_uid = 'm39'") { it.getInt(0) } == 0
        }
        assertTrue(received().last { it.startsWith("folders/INBOX/mails?") }.startsWith("folders/INBOX/mails?after=6000"))
        assertEquals(6000L, folder("INBOX")!!.syncPoint)
    }

    @Test
    fun imapFolderBackfillsTheMailsBetweenItsNewestPageAndTheStoredOnes25APass() {
        val mails = (1..10).map { header("m$it", it * 1000L) }
        setMailbox(mails)
        listFolders()
        val inbox = syncInbox()
        await { storedUids(inbox).size == 10 && folder("INBOX")!!.syncPoint == 1000L }

        // m11..m70 are added after m1..m10 are stored. One sync stores 50 of them, m70..m21, and
        // leaves the gap m20..m11 for the next change.
        val more = mails + (11..70).map { header("m$it", it * 1000L) }
        setMailbox(more)
        syncInbox()
        await { storedUids(inbox).size == 60 }
        assertEquals((70 downTo 21).map { "m$it" } + (10 downTo 1).map { "m$it" }, storedUids(inbox))

        // The next change brings all mails after the sync point, the rest of the gap with them.
        setMailbox(more + header("m71", 71_000))
        syncInbox()
        await { storedUids(inbox).size == 71 }
    }

    @Test
    fun smartFolderSyncsLoadsMoreRecoversMissingMailsAndSyncsAgainAfterAFailedRun() {
        // 30 mails in the news virtual folder. The first sync links the newest 25 and sets the
        // sync point to 6000 (n6's date); loadMore links the remaining 5.
        val mails = (1..30).map { header("n$it", it * 1000L, virtualFolders = listOf("news")) }
        setMailbox(mails)
        listFolders()
        val news = Folder.VirtualFolder(io { database.virtualFolderDao().getVirtualFolders(accountId.uuid) }.single().id)
        val linked = { io { database.mailVirtualFolderXRefDao().getNumberOfSyncedMails(news.folderId) ?: 0 } }
        val sync = MailSyncModule.mailSyncComponent.smartFolderSync

        sync.sync(syncAccount, news)
        await { linked() == 25 && io { database.virtualFolderDao().getVirtualFolder(news.folderId)!!.syncPoint } == 6000L }
        io { sync.loadMore(syncAccount, news) }
        assertEquals(30, linked())

        // A page of the 30 newest, and the 10 mails between it and the stored ones found by search.
        val newer = mails + (31..70).map { header("n$it", it * 1000L, virtualFolders = listOf("news")) }
        setMailbox(newer)
        sync.sync(syncAccount, news)
        // These mails carry INBOX as their folder, so the inbox shows how many are stored.
        await { storedUids(inbox()).size == 70 }
        assertTrue(received().contains("search"))

        // An empty mailbox makes this run fail. Waiting for a new request proves the run happened,
        // and the sync after it must still bring in n71.
        setMailbox(null)
        val calls = received().size
        sync.sync(syncAccount, news)
        await { received().size > calls }
        setMailbox(newer + header("n71", 71_000, virtualFolders = listOf("news")))
        sync.sync(syncAccount, news)
        await { "n71" in storedUids(inbox()) }
    }

    @Test
    fun messagesAreSearchedByIdAtMostAHundredAtATime() {
        val mails = (1..120).map { header("s$it", it * 1000L) }
        setMailbox(mails)

        // 120 ids are passed in; the result is keyed by folder id.
        val found = io { component.getMailSyncModuleAdapter().searchForMessages(accountId.uuid, mails.map { it.getString("mailURI") }) }

        // Only s1..s100 are found.
        assertEquals((1..100).map { "s$it" }.toSet(), found.getValue("INBOX").map { it.mailURI }.toSet())
    }

    @Test
    fun syncedMailsArePersistedWithTrustedDialogDataAndTheirDisplayFields() {
        // Has no sender, a 600-character subject, and a header date of 4000 that differs from its
        // internal date of 5000.
        val trusted = header("t", 5000L).apply {
            put("mailHeader", JSONObject().put("to", JSONArray(listOf("a@web.de", "b@web.de"))).put("subject", "x".repeat(600)).put("date", 4000L))
            put("security", JSONObject().put("senderTrusted", true).put("brandLogo", true).put("trustedSenderInboxMailSealURI", "https://seal").put("trustedSenderInboxMailBrandURI", "https://brand").put("logoId", "logo").put("checkId", "check"))
            put("trustedDialogImages", JSONArray(listOf("https://image")))
            put("discountOffers", JSONArray().put(JSONObject().put("description", "Ten off").put("discountCode", "TEN").put("availabilityStarts", "2026-12-01T00:00:00")))
            put("schemaOrg", true)
            put("dispositionNotificationSubmissionUri", "receipt").put("denyDispositionNotificationSubmissionUri", "deny")
        }
        setMailbox(listOf(trusted, header("plain", 3000L)))
        listFolders()

        val inbox = syncInbox()
        await { storedUids(inbox).size == 2 }

        val mail = queryOne("SELECT _id, sender, subject, email_to, dispositionNotificationExpected, date, internalDate, sealUri, trustedLogo, trustedLogoId, trustedCheckId FROM mail WHERE remote_mail_uid = 't'") { cursor ->
            (0 until cursor.columnCount).map { cursor.getString(it) }
        }!!
        // Expected: the placeholder for the missing sender, the subject cut to 512 characters, the
        // recipients joined with ", ", a receipt flag of 1 (the plain mail with no receipt URIs
        // gets 0), date from the header and internalDate from the attribute.
        assertEquals(listOf("(No sender)", "x".repeat(512), "a@web.de, b@web.de", "1", "4000", "5000", "https://seal", "https://brand", "logo", "check"), mail.drop(1))
        // Dialog images are keyed by the mail's _id in their own _id column; discount offers are
        // keyed by mailId.
        assertEquals("https://image", queryOne("SELECT trustedDialogImageUrl FROM trusteddialogimages WHERE _id = ${mail[0]}") { it.getString(0) })
        assertEquals("TEN", queryOne("SELECT discountCode FROM trusteddialogdiscountoffer WHERE mailId = ${mail[0]}") { it.getString(0) })
        assertNotNull(queryOne("SELECT mailId FROM SchemaOrgMailId WHERE mailId = ${mail[0]}") { it.getLong(0) })
        assertEquals("Sender", queryOne("SELECT sender FROM mail WHERE remote_mail_uid = 'plain'") { it.getString(0) })
        assertEquals(0, queryOne("SELECT dispositionNotificationExpected FROM mail WHERE remote_mail_uid = 'plain'") { it.getInt(0) })
    }

    @Test
    fun switchingTheSmartFolderServiceResetsTheEtagsAndListsTheFoldersAgain() {
        setMailbox(listOf(header("m1", 1000L)))
        listFolders()
        val inbox = syncInbox()
        await { folder("INBOX")!!.etag != null }
        io { database.folderDao().deleteFolders(listOf(folder("Work")!!.id)) }

        // Turning on the smart-folder API lists the folders again, so the deleted Work row
        // returns, and the etag of the kept inbox row is cleared.
        io {
            component.getConfigBlocks().filterIsInstance<FeaturesConfigBlock>().single()
                .persistConfiguration(ConfigDocument(features = ConfigDocument.Features(smartFolderApi = true)))
        }

        await { folder("Work") != null }
        assertNull(io { database.folderDao().getFolderById(inbox.folderId) }!!.etag)
    }

    @Test
    fun syncErrorsAreTrackedWithTheirTypeOnlyWhileTrackingIsOnAndNotForConnectionErrors() {
        setMailbox(emptyList())
        listFolders()
        val inbox = inbox()
        val analytics = component.getConfigBlocks().filterIsInstance<AnalyticsConfigBlock>().single()
        val loadMore = { io { component.getBaseFolderSync().loadMore(syncAccount, inbox) } }

        // While tracking is off, two failing runs take place: loadMore on an empty mailbox, and
        // loadMore on a Work folder whose row was deleted. Tracking is then turned on for a mail
        // with a non-numeric internalDate and for an empty mailbox.
        analytics.persistConfiguration(ConfigDocument(analytics = ConfigDocument.Analytics(mailSyncErrorTrackingEnabled = false)))
        setMailbox(null)
        loadMore()
        val work = folder("Work")!!
        io { database.folderDao().deleteFolders(listOf(work.id)) }
        io { component.getBaseFolderSync().loadMore(syncAccount, work.toImapFolder()) }
        analytics.persistConfiguration(ConfigDocument(analytics = ConfigDocument.Analytics(mailSyncErrorTrackingEnabled = true)))
        setMailbox(listOf(header("broken", 1000L).apply { getJSONObject("attribute").put("internalDate", "yesterday") }))
        loadMore()
        setMailbox(null)
        loadMore()

        // The label is the URL-encoded form of errtype=ResponseCodeException_401.
        val pixel = "section=event.mailsync.loadmore.failure&label=errtype%3DResponseCodeException_401&account=${accountId.id}"
        val pixels = StubReader.awaitRead("/tracking/_received") { it.contains(pixel) }.lines().filter { "section=event.mailsync" in it }
        // Only this single mail-sync event may be sent, so none of the other failing runs may
        // produce one.
        assertEquals(listOf(pixel), pixels.map { it.substringAfter('?') })
    }
}
