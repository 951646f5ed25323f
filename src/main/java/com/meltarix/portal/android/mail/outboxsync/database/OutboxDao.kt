package com.meltarix.portal.android.mail.outboxsync.database

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Query
import androidx.room.RoomDatabase
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType

@Dao
interface OutboxDao {

    /**
     * The attachments stored under [oldUri] take the uploaded attachment's place.
     */
    @Suppress("LongParameterList")
    @Query(
        "UPDATE outboxAttachment SET name = :name, attachmentUri = :attachmentUri, thumbnailUri = :thumbnailUri, size = :size, " +
            "contentType = :contentType, attachmentSourceType = :attachmentSourceType WHERE attachmentUri = :oldUri"
    )
    fun updateAttachment(
        oldUri: String,
        name: String?,
        attachmentUri: String?,
        thumbnailUri: String?,
        size: Long,
        contentType: String?,
        attachmentSourceType: OutboxAttachmentSourceType,
    )
}

/**
 * The outbox's own store.
 */
@Database(entities = [OutboxMail::class, OutboxAttachment::class], version = 1, exportSchema = false)
abstract class OutboxDatabase : RoomDatabase() {
    abstract fun outboxDao(): OutboxDao
}
