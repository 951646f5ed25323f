/*
 * Room database holding only the faq table, at schema version 1 with no exported schema file;
 * faqDao is its single way in.
 */
package com.meltarix.portal.helpandfeedback.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.meltarix.portal.helpandfeedback.dao.FAQDao
import com.meltarix.portal.helpandfeedback.entities.FAQEntity

@Database(entities = [FAQEntity::class], version = 1, exportSchema = false)
abstract class FAQDatabase : RoomDatabase() {
    abstract fun faqDao(): FAQDao
}
