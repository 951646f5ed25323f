/*
 * Room database that holds only the tracking_event table, at schema version 1, with no schema
 * export.
 */
package com.meltarix.portal.android.mail.tracking2.internal.storage

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The Tracking2 events not sent yet.
 */
@Database(entities = [TrackingEventEntity::class], version = 1, exportSchema = false)
abstract class TrackingDatabase : RoomDatabase() {
    abstract fun trackingDao(): TrackingDao
}
