/*
 * Room database of the module's six tables at schema version 1, with no exported schema. The
 * list-of-uids column is stored as text through the nested converters.
 */
package com.meltarix.portal.android.mail.trackandtrace.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.meltarix.portal.android.mail.trackandtrace.database.dao.FolderMetaDao
import com.meltarix.portal.android.mail.trackandtrace.database.dao.GenericOrderDao
import com.meltarix.portal.android.mail.trackandtrace.database.dao.GenericOrderMetaDao
import com.meltarix.portal.android.mail.trackandtrace.database.dao.GenericOrderShipmentCrossRefDao
import com.meltarix.portal.android.mail.trackandtrace.database.dao.ShipmentDao
import com.meltarix.portal.android.mail.trackandtrace.database.dao.TrackingDao
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.FolderMetaEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderMetaEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderShipmentCrossRefEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.ShipmentEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.TrackingEntity

/**
 * The accounts' orders, shipments and tracking histories.
 */
@Database(
    entities = [
        GenericOrderEntity::class, GenericOrderMetaEntity::class, ShipmentEntity::class,
        GenericOrderShipmentCrossRefEntity::class, TrackingEntity::class, FolderMetaEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * Registers Converters so GenericOrderEntity.mailUids, a List<String>, fits in a single text
 * column.
 */
@TypeConverters(TrackAndTraceDatabase.Converters::class)
abstract class TrackAndTraceDatabase : RoomDatabase() {

    abstract fun genericOrderDao(): GenericOrderDao
    abstract fun genericOrderMetaDao(): GenericOrderMetaDao
    abstract fun shipmentDao(): ShipmentDao
    abstract fun trackingDao(): TrackingDao
    abstract fun genericOrderShipmentCrossRefDao(): GenericOrderShipmentCrossRefDao
    abstract fun folderMetaDao(): FolderMetaDao

    /** A list of mail uids, which hold no comma, is kept as ",uid1,uid2,". */
    class Converters {
        /**
         * Example: [a, b] becomes ",a,b,", and an empty list becomes ",,". The leading and
         * trailing commas let the LIKE pattern '%,uid,%' match only whole uids, so "a" does not
         * match inside ",ab,".
         */
        @TypeConverter
        fun fromList(strings: List<String>): String = strings.joinToString(",", ",", ",")

        /**
         * Splitting ",a,b," gives ["", "a", "b", ""]. Dropping the empty parts leaves [a, b], and
         * ",," comes back as an empty list, so the two converters round-trip.
         */
        @TypeConverter
        fun toList(joined: String): List<String> = joined.split(',').filter { it.isNotEmpty() }
    }
}
