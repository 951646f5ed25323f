/*
 * Exercises the draft sync repository against the stub mail server for a freshly signed-in user
 * named after each test. Server drafts are set by posting JSON to the stub, and uploads are forced
 * to run through the WorkManager test driver. The repository's suspend calls run blocking on the
 * IO dispatcher. The tests cover downloading drafts and bodies, uploading and replacing local
 * drafts and rewriting their attachments in the outbox database. They also check how upload
 * failures map to sync states and retries, and how drafts are hidden, shown again and deleted.
 */
package com.meltarix.portal.drafts

import android.net.Uri
import androidx.room.Room
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.StubReader
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.draftsync.AttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.DraftRepresentation
import com.meltarix.portal.android.mail.draftsync.DraftSyncModule
import com.meltarix.portal.android.mail.draftsync.enums.DraftAttachmentSourceType
import com.meltarix.portal.android.mail.draftsync.enums.DraftPriority
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationEnqueuer
import com.meltarix.portal.android.mail.outboxsync.database.OutboxDatabase
import com.meltarix.portal.login.idleUntil
import com.meltarix.portal.login.signIn
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DraftsTest {

    @get:Rule
    val testName = TestName()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Resolved on first use, which comes after signIn in setUp.
     */
    private val draftRepo by lazy { DraftSyncModule.draftSyncComponent.draftRepo }
    private lateinit var user: String
    private lateinit var accountId: AccountId

    @Before
    fun setUp() {
        user = testName.methodName
        accountId = signIn(app, user)
        // Every test starts with two unflagged server drafts, "a" and "b".
        setDrafts(listOf(serverDraft("a", "Draft A", flagged = false), serverDraft("b", "Draft B", flagged = false)))
    }

    /**
     * Builds one draft in the stub's JSON shape: header, attributes holding the uid and flag, and
     * an HTML body.
     */
    private fun serverDraft(uid: String, subject: String, flagged: Boolean) = JSONObject()
        .put("mailHeader", JSONObject().put("subject", subject).put("to", "x@example.com").put("date", 1000))
        .put("attributes", JSONObject().put("mailIdentifier", uid).put("isFlagged", flagged))
        .put("body", "<p>Body of $subject</p>")

    /**
     * Replaces this user's server-side draft list. The stub answers 204 when it accepts the list.
     */
    private fun setDrafts(drafts: List<JSONObject>) =
        assertEquals(204, StubReader.post("/mailrest/_set/$user", JSONObject().put("drafts", JSONArray(drafts)).toString()))

    /**
     * Writes the text into a file in the app's files directory and returns its file URI as a
     * string.
     */
    private fun file(name: String, text: String) = File(app.filesDir, name).apply { writeText(text) }.let { Uri.fromFile(it).toString() }

    /**
     * A draftId of 0 and a null uid describe a draft not yet stored. Passing an existing id and
     * uid edits that draft instead. The body file is named after the subject.
     */
    private fun newDraft(subject: String, draftId: Long = 0, uid: String? = null) = DraftRepresentation(
        draftId, accountId.id, Date(5000), DraftSyncState.PENDING, file("$subject.html", "<p>$subject</p>"), uid, subject, null,
        "me@example.com", subject, null, "x@example.com", null, null, DraftPriority.NORMAL, false, null, false, false, 0L, false,
    )

    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun state(draftId: Long) = io { draftRepo.getDraft(draftId) }.draft.draftSyncState

    /**
     * Runs the draft's queued upload, as WorkManager does once the network is there.
     */
    private fun upload(draftId: Long): WorkInfo {
        // Re-read on every call. last() picks the newest entry, which matters when a second save
        // enqueues another upload under the same unique name.
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("draftsync.upload.$draftId").get().last() }
        // The upload is constrained, so it never runs in tests until the driver marks its
        // constraints as met.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work().id)
        // Done means finished, or enqueued again after a run, which is how a scheduled retry
        // shows.
        idleUntil { work().state.isFinished || (work().state == WorkInfo.State.ENQUEUED && work().runAttemptCount > 0) }
        return work()
    }

    private fun setFailure(code: Int, status: String = "") =
        assertEquals(204, StubReader.post("/mailrest/_draftfailure/$user", if (code == 0) "" else JSONObject().put("code", code).put("status", status).toString()))

    @OptIn(FlowPreview::class)
    @Test
    fun theServersDraftsAreSyncedWithTheirPreviewsAndTheirBodyOnDemand() {
        io { draftRepo.downloadDrafts(accountId.id) }
        val drafts = io { draftRepo.getDrafts(accountId.id) }.sortedBy { it.subject }
        assertEquals(listOf("Draft A", "Draft B"), drafts.map { it.subject })
        // The preview is the body's text without its HTML tags.
        assertEquals(listOf("Body of Draft A", "Body of Draft B"), drafts.map { it.previewText })
        assertEquals(listOf(DraftSyncState.SYNCED, DraftSyncState.SYNCED), drafts.map { it.draftSyncState })

        // Bodies are not fetched with the list. This call downloads one and stores it in a file
        // referenced by bodyUri.
        io { draftRepo.downloadDraftBody(accountId.id, drafts[0].draftId) }
        val bodyUri = io { draftRepo.getDraft(drafts[0].draftId) }.draft.bodyUri!!
        assertEquals("<p>Body of Draft A</p>", File(Uri.parse(bodyUri).path!!).readText())

        // On the next sync "a" is now flagged, "b" is gone and "c" is new, so the local list must
        // follow the server.
        setDrafts(listOf(serverDraft("a", "Draft A", flagged = true), serverDraft("c", "Draft C", flagged = false)))
        io { draftRepo.downloadDrafts(accountId.id) }
        val synced = runBlocking(Dispatchers.IO) { draftRepo.getDraftsFlow(accountId.id).first() }.sortedBy { it.subject }
        assertEquals(listOf("Draft A", "Draft C"), synced.map { it.subject })
        assertEquals(listOf(true, false), synced.map { it.flagged })
    }

    @Test
    fun aSavedDraftIsUploadedAndReplacedAdoptingItsUidAndAttachmentsForTheOutboxToo() {
        // Opens the outbox database file directly to insert a mail and an attachment pointing at
        // the same local file as the draft's.
        val outbox = Room.databaseBuilder(app, OutboxDatabase::class.java, "outbox.db").build().openHelper.writableDatabase
        val attachmentUri = file("photo.jpg", "jpeg bytes")
        outbox.execSQL(
            "INSERT INTO outboxMail (id, accountId, priority, dispositionNotificationRequested) VALUES (1, ?, 3, 0)", arrayOf<Any>(accountId.id),
        )
        outbox.execSQL(
            "INSERT INTO outboxAttachment (mailId, name, attachmentUri, size, contentType, attachmentSourceType) VALUES (1, 'photo.jpg', ?, 10, 'image/jpeg', 'LOCAL_FILESYSTEM')",
            arrayOf<Any>(attachmentUri),
        )
        val attachment = AttachmentRepresentation("photo.jpg", attachmentUri, null, 10, "image/jpeg", DraftAttachmentSourceType.LOCAL_FILESYSTEM)

        val saved = io { draftRepo.persistDraft(newDraft("New"), listOf(attachment)) }
        assertEquals(DraftSyncState.PENDING, state(saved.draftId))
        assertEquals(WorkInfo.State.SUCCEEDED, upload(saved.draftId).state)
        val uploaded = io { draftRepo.getDraft(saved.draftId) }
        assertEquals(DraftSyncState.SYNCED, uploaded.draft.draftSyncState)
        val uid = uploaded.draft.uid!!
        // After the upload the attachment points at the server copy under the new uid and is
        // marked FORWARDED.
        assertEquals(listOf("../../Mail/$uid/attachments/0"), uploaded.attachments.map { it.attachmentUri })
        assertEquals(DraftAttachmentSourceType.FORWARDED, uploaded.attachments.single().draftSourceType)
        // The matching outbox attachment must be rewritten the same way.
        outbox.query("SELECT attachmentUri, attachmentSourceType FROM outboxAttachment").use {
            it.moveToFirst()
            assertEquals("../../Mail/$uid/attachments/0", it.getString(0))
            assertEquals("FORWARDED", it.getString(1))
        }

        // Saving with the same id and uid uploads a replacement, and the server assigns a new uid.
        io { draftRepo.persistDraft(newDraft("Changed", saved.draftId, uid), uploaded.attachments) }
        assertEquals(WorkInfo.State.SUCCEEDED, upload(saved.draftId).state)
        val replaced = io { draftRepo.getDraft(saved.draftId) }.draft
        assertEquals("Changed", replaced.subject)
        assertTrue(replaced.uid != uid)
        // The listed draft must carry the new uid.
        assertEquals(listOf(replaced.uid), io { draftRepo.getDrafts(accountId.id) }.filter { it.draftId == saved.draftId }.map { it.uid })
    }

    @Test
    fun uploadErrorsSetTheirStatesAndRetryWhereTheServerMayRecover() {
        // Each case pairs a stub failure code and status with the sync state the failed upload
        // must leave behind.
        val expectations = listOf(
            Triple(401, "", DraftSyncState.AUTHORIZATION_ERROR),
            Triple(409, "QUOTA_EXCEEDED", DraftSyncState.MAILBOX_QUOTA_EXCEEDED),
            Triple(409, "MAIL_SIZE_LIMIT_EXCEEDED", DraftSyncState.DRAFT_TOO_BIG),
            Triple(409, "", DraftSyncState.GENERIC_ERROR),
            Triple(404, "", DraftSyncState.GENERIC_ERROR),
        )
        for ((code, status, expected) in expectations) {
            setFailure(code, status)
            val saved = io { draftRepo.persistDraft(newDraft("Failing $code$status"), emptyList()) }
            assertEquals(WorkInfo.State.FAILED, upload(saved.draftId).state)
            // The message names the code and status, so a failing assertion shows which case
            // broke.
            assertEquals("$code $status", expected, state(saved.draftId))
        }

        // 503 counts as recoverable: the upload is retried and the draft stays pending.
        setFailure(503)
        val pending = io { draftRepo.persistDraft(newDraft("Later"), emptyList()) }
        assertEquals(WorkInfo.State.ENQUEUED, upload(pending.draftId).state)
        assertEquals(DraftSyncState.PENDING, state(pending.draftId))

        setFailure(0)
        io { draftRepo.downloadDrafts(accountId.id) }
        val gone = io { draftRepo.getDrafts(accountId.id) }.first { it.subject == "Draft A" }
        // Empties the server so that Draft A no longer exists there when its edit is uploaded.
        setDrafts(emptyList())
        io { draftRepo.persistDraft(newDraft("Gone", gone.draftId, gone.uid), emptyList()) }
        val retried = upload(gone.draftId)
        assertEquals(WorkInfo.State.ENQUEUED, retried.state)
        assertEquals(DraftSyncState.PENDING, state(gone.draftId))
        // The missing server draft leads to a retry, with the uid cleared so the next attempt
        // uploads it as a new draft.
        assertEquals("", io { draftRepo.getDraft(gone.draftId) }.draft.uid)
    }

    @Test
    fun draftsAreHiddenShownAgainAndDeletedLocallyAndOnTheServer() {
        io { draftRepo.downloadDrafts(accountId.id) }
        val local = io { draftRepo.persistDraft(newDraft("Local only"), emptyList()) }
        val ids = io { draftRepo.getDrafts(accountId.id) }.map { it.draftId }
        val draftA = io { draftRepo.getDrafts(accountId.id) }.first { it.subject == "Draft A" }.draftId

        io { draftRepo.setDraftItemHidden(listOf(draftA), accountId.id) }
        // Hiding removes the draft from getDrafts while the others keep their order.
        assertEquals(ids - draftA, io { draftRepo.getDrafts(accountId.id) }.map { it.draftId })
        io { draftRepo.setDraftItemNotHidden(listOf(draftA), accountId.id) }
        assertEquals(ids, io { draftRepo.getDrafts(accountId.id) }.map { it.draftId })

        io { draftRepo.setDraftItemHidden(listOf(draftA, local.draftId), accountId.id) }
        // Deleting hidden drafts removes them locally and enqueues one DeleteDraftWorker for the
        // server side.
        io { draftRepo.deleteHiddenDrafts(accountId.id) }
        val work = { WorkManager.getInstance(app).getWorkInfosByTag(DraftOperationEnqueuer.DeleteDraftWorker::class.java.name).get().single() }
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work().id)
        idleUntil { work().state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, work().state)
        assertEquals(listOf("Draft B"), io { draftRepo.getDrafts(accountId.id) }.map { it.subject })
        // A new download must not bring Draft A back, so it was deleted on the server too.
        io { draftRepo.downloadDrafts(accountId.id) }
        assertEquals(listOf("Draft B"), io { draftRepo.getDrafts(accountId.id) }.map { it.subject })
    }
}
