/*
 * Room access to attachments stored per revision: read them by revision id, insert a batch, or
 * delete a batch and learn how many rows went.
 */
package com.meltarix.portal.android.mail.draftsync.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.meltarix.portal.android.mail.draftsync.entities.DraftAttachment

@Dao
interface DraftAttachmentDao {

    @Query("SELECT * FROM draftAttachment WHERE revisionId = :revisionId")
    fun getAttachmentsForRevision(revisionId: Long): List<DraftAttachment>

    @Delete
    fun deleteAttachments(attachments: List<DraftAttachment>): Int

    @Insert
    fun insertAttachments(attachments: List<DraftAttachment>)
}
