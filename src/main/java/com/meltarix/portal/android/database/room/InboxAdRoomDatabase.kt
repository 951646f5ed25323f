/*
 * Room database for the ad data, with one table per entity and three DAOs that Room implements.
 * Version 1 exports no schema. The Converters below are registered for the whole database.
 */
package com.meltarix.portal.android.database.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.portal.android.database.room.dao.AccountPreBiddingAdUnitDao
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.database.room.dao.InboxAdImageDao
import com.meltarix.portal.android.database.room.entities.AccountPreBiddingAdUnitEntity
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.InboxAdImage
import com.meltarix.portal.model.MessageType

/**
 * The inbox ads downloaded for the accounts, their images and the Criteo ad units to bid on.
 */
@Database(
    entities = [InboxAdData::class, InboxAdImage::class, AccountPreBiddingAdUnitEntity::class],
    version = 1,
    exportSchema = false,
)
/**
 * Registering the converters on the database makes them apply to every entity and DAO in it.
 */
@TypeConverters(InboxAdRoomDatabase.Converters::class)
abstract class InboxAdRoomDatabase : RoomDatabase() {
    /**
     * Room generates the implementation of each abstract DAO accessor.
     */
    abstract fun inboxAdDao(): InboxAdDao

    abstract fun inboxAdImageDao(): InboxAdImageDao

    abstract fun accountPreBiddingAdUnitDao(): AccountPreBiddingAdUnitDao

    /**
     * Lists and maps are stored as JSON, the ad type as its text.
     */
    class Converters {
        /**
         * Room creates this class through its no-argument constructor, so each instance has its
         * own mapper.
         */
        private val mapper = jacksonObjectMapper()

        /**
         * For example, a list of two URLs is stored as a JSON array text holding both.
         */
        @TypeConverter
        fun fromList(list: List<String>): String = mapper.writeValueAsString(list)

        /**
         * Text that is not a JSON array of strings makes Jackson throw while the row is read.
         */
        @TypeConverter
        fun toList(json: String): List<String> = mapper.readValue(json)

        @TypeConverter
        fun fromMap(map: Map<String, String>): String = mapper.writeValueAsString(map)

        /**
         * The text must be a JSON object whose values are all strings.
         */
        @TypeConverter
        fun toMap(json: String): Map<String, String> = mapper.readValue(json)

        /**
         * The ad type is stored as its text form, not as an ordinal, so changing the enum's order
         * does not change stored rows.
         */
        @TypeConverter
        fun fromMessageType(type: MessageType): String = type.text

        @TypeConverter
        fun toMessageType(text: String): MessageType = MessageType.fromInboxAdResponse(text)
    }
}
