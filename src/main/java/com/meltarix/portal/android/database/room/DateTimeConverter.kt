/*
 * Room converters between LocalDateTime and text; null stays null both ways.
 */
package com.meltarix.portal.android.database.room

import androidx.room.TypeConverter
import java.time.LocalDateTime

/**
 * Stores date-times as their ISO-8601 text.
 */
class DateTimeConverter {
    @TypeConverter
    fun toText(dateTime: LocalDateTime?): String? = dateTime?.toString()

    /**
     * parse accepts the shortened form that toString writes when seconds are zero.
     */
    @TypeConverter
    fun fromText(text: String?): LocalDateTime? = text?.let(LocalDateTime::parse)
}
