/*
 * Declares Room's queries on the outbox's two tables and the database that holds them. Mails are
 * read per account or by id, and attachments by mail id. Mails are deleted by account and id list,
 * and attachments are rewritten by their uri. Deleting a mail also removes its attachments through
 * OutboxAttachment's cascading foreign key.
 */
package com.meltarix.portal.android.mail.outboxsync.database

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Query
import androidx.room.RoomDatabase
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType
import io.reactivex.Flowable

@Dao
interface OutboxDao {

    @Query("SELECT * FROM outboxMail WHERE accountId = :accountId ORDER BY id DESC")
    fun getMails(accountId: Long): List<OutboxMail>

    /**
     * Room emits a new list whenever the outboxMail table changes; this query sets no order.
     */
    @Query("SELECT * FROM outboxMail WHERE accountId = :accountId")
    fun getMailUpdates(accountId: Long): Flowable<List<OutboxMail>>

    @Query("SELECT * FROM outboxMail WHERE id = :mailId")
    fun getMail(mailId: Long): OutboxMail?

    @Query("SELECT * FROM outboxAttachment WHERE mailId = :mailId")
    fun getAttachments(mailId: Long): List<OutboxAttachment>

    /**
     * Both conditions must hold, so an id belonging to another account is left alone, and an empty
     * list deletes nothing.
     */
    @Query("DELETE FROM outboxMail WHERE accountId = :accountId AND id IN (:mailIds)")
    fun deleteMails(accountId: Long, mailIds: List<Long>)

    /**
     * The attachments stored under [oldUri] take the uploaded attachment's place.
     */
    @Suppress("LongParameterList")
    @Query(
        "UPDATE outboxAttachment SET name = :name, attachmentUri = :attachmentUri, thumbnailUri = :thumbnailUri, size = :size, " +
            "contentType = :contentType, attachmentSourceType = :attachmentSourceType WHERE attachmentUri = :oldUri"
    )
    /**
     * Matches on the indexed attachmentUri: every row with that uri changes, and an unknown uri
     * changes none.
     */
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
