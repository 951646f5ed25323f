/*
 * Declares the Room database that stores drafts, their revisions and the revisions' attachments at
 * schema version 1, with no schema export. Room's generated code implements both DAO getters.
 */
package com.meltarix.portal.android.mail.draftsync.dao

import androidx.room.Database
import androidx.room.RoomDatabase
import com.meltarix.portal.android.mail.draftsync.entities.Draft
import com.meltarix.portal.android.mail.draftsync.entities.DraftAttachment
import com.meltarix.portal.android.mail.draftsync.entities.Revision

/**
 * The drafts' own store.
 */
@Database(entities = [Draft::class, Revision::class, DraftAttachment::class], version = 1, exportSchema = false)
abstract class DraftDatabase : RoomDatabase() {
    abstract fun draftDao(): DraftDao
    abstract fun draftAttachmentDao(): DraftAttachmentDao
}
