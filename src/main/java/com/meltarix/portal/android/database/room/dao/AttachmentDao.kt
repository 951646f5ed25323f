/*
 * Attachment rows of mails. Reads are ordered by attachmentId, so the list order stays stable.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.MapColumn
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.AttachmentEntity

@Dao
abstract class AttachmentDao : BaseDao<AttachmentEntity>() {

    /**
     * A row with an existing key is replaced. The ids come back in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAttachmentListBlocking(attachments: List<AttachmentEntity>): List<Long>

    @Query("SELECT * FROM attachment WHERE mailId = :mailId ORDER BY attachmentId")
    abstract fun getAttachments(mailId: Long): List<AttachmentEntity>

    /**
     * Fetches the attachments of many mails in one query and groups them by mailId. A mail without
     * attachments has no key in the map.
     */
    @Query("SELECT * FROM attachment WHERE mailId IN (:mailIds) ORDER BY attachmentId")
    abstract fun getAttachmentsForMultipleMailIdsBlocking(
        mailIds: List<Long>
    ): Map<@MapColumn(columnName = "mailId") Long, List<AttachmentEntity>>
}
