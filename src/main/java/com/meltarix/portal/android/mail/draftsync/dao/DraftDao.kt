/*
 * Room access to drafts and their revisions: a draft row has many revision rows, and its current
 * state is the revision with the highest id. Inserts go through the transactional helpers, so a
 * revision and its attachments are stored together with fresh ids. Results come as lists, single
 * rows, a coroutine Flow or an RxJava Flowable, and the Flow and Flowable emit again when the
 * draft table changes.
 */
package com.meltarix.portal.android.mail.draftsync.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.meltarix.portal.android.mail.draftsync.entities.Draft
import com.meltarix.portal.android.mail.draftsync.entities.DraftAttachment
import com.meltarix.portal.android.mail.draftsync.entities.Revision
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow

/**
 * The drafts and their revisions; a draft's latest revision is its newest one.
 */
@Dao
abstract class DraftDao {

    /**
     * An account's drafts whatever their hidden state; an empty list when none.
     */
    @Query("SELECT * FROM draft WHERE accountId = :accountId")
    abstract fun getAllDrafts(accountId: Long): List<Draft>

    @Query("SELECT * FROM draft WHERE accountId = :accountId AND hiddenState = :hiddenState")
    abstract fun getAllDraftsWithHiddenState(accountId: Long, hiddenState: Int): List<Draft>

    /**
     * Room re-runs this query and emits again on each change to the draft table.
     */
    @Query("SELECT * FROM draft WHERE accountId = :accountId AND hiddenState = :hiddenState")
    abstract fun getDraftsFlowWithHiddenState(accountId: Long, hiddenState: Int): Flow<List<Draft>>

    /**
     * Null when no draft has this uid; with several matches, the first row returned.
     */
    @Query("SELECT * FROM draft WHERE uid = :uid")
    abstract fun getDraftByUid(uid: String): Draft?

    @Query("SELECT * FROM draft WHERE id = :draftId")
    abstract fun getDraftById(draftId: Long): Draft

    /**
     * Picks the revision with the highest id: of 4, 7 and 9 it takes 9. Null when the draft has
     * none.
     */
    @Query("SELECT * FROM revision WHERE draftId = :draftId ORDER BY id DESC LIMIT 1")
    abstract fun getLatestRevision(draftId: Long): Revision?

    @Query("SELECT id FROM revision WHERE draftId = :draftId ORDER BY id DESC LIMIT 1")
    abstract fun getLatestRevisionIdForDraft(draftId: Long): Long?

    @Query("SELECT * FROM revision WHERE id = :revisionId")
    abstract fun getRevisionById(revisionId: Long): Revision

    /**
     * An empty uid list deletes nothing.
     */
    @Query("DELETE FROM draft WHERE uid IN (:uids)")
    abstract fun deleteDraftsByUid(uids: List<String>)

    @Query("DELETE FROM draft WHERE id = :draftId")
    abstract fun deleteDraftById(draftId: Long)

    /**
     * Rows are matched by primary key; answers how many were updated.
     */
    @Update
    abstract fun updateDrafts(drafts: List<Draft>): Int

    /**
     * The accountId condition leaves ids that belong to another account unchanged.
     */
    @Query("UPDATE draft SET hiddenState = :hiddenState WHERE id IN (:draftIds) AND accountId = :accountId")
    abstract fun updateDraftHiddenState(draftIds: List<Long>, hiddenState: Int, accountId: Long)

    @Query("UPDATE revision SET previewText = :previewText WHERE id = :revisionId")
    abstract fun updateDraftRevisionPreviewText(revisionId: Long, previewText: String)

    @Query("UPDATE revision SET bodyUri = :bodyUri WHERE id = :revisionId")
    abstract fun updateBodyUriForDraft(revisionId: Long, bodyUri: String)

    @Query("UPDATE draft SET uid = :uid WHERE id = :draftId")
    abstract fun updateUidForDraft(draftId: Long, uid: String)

    /**
     * Changes only the given revision, not the draft's other revisions.
     */
    @Query("UPDATE revision SET syncState = :syncState WHERE id = :revisionId")
    abstract fun updateSyncState(revisionId: Long, syncState: DraftSyncState)

    /**
     * Deletes the draft's revisions other than [revisionId]; answers how many.
     */
    @Query("DELETE FROM revision WHERE draftId = :draftId AND id != :revisionId")
    abstract fun cleanRevisionsForDraft(revisionId: Long, draftId: Long): Int

    /**
     * Every draft of all accounts, emitted again on each change to the draft table.
     */
    @Query("SELECT * FROM draft")
    abstract fun getDraftUpdates(): Flowable<List<Draft>>

    @Insert
    protected abstract fun insertDraft(draft: Draft): Long

    @Insert
    protected abstract fun insertRevision(revision: Revision): Long

    @Insert
    protected abstract fun insertAttachments(attachments: List<DraftAttachment>)

    /**
     * Stores a new draft with its first revision and the revision's attachments; answers the
     * draft's id.
     */
    @Transaction
    open fun insertDraftWithAttachments(draft: Draft, attachments: List<DraftAttachment>, revision: Revision): Long {
        // The new row id becomes the revision's draftId.
        val draftId = insertDraft(draft)
        // Runs inside this transaction, so a failure also rolls back the new draft.
        insertNewRevisionForDraft(draftId, attachments, revision)
        return draftId
    }

    /**
     * Adds a revision with its attachments to the draft; answers the draft's id.
     */
    @Transaction
    open fun insertNewRevisionForDraft(draftId: Long, attachments: List<DraftAttachment>, revision: Revision): Long {
        // Clearing id makes the insert take a new row id, and draftId is forced to the given draft
        // whatever the revision held.
        val revisionId = insertRevision(revision.copy(id = null, draftId = draftId))
        // Each attachment is re-pointed at the new revision with its id cleared, so attachments
        // are copied per revision, never shared; revisionId 0 from convertToDraftAttachmentEntity
        // becomes the new id.
        insertAttachments(attachments.map { it.copy(id = null, revisionId = revisionId) })
        // Returns the draft id it was given, not the new revision's id.
        return draftId
    }
}
