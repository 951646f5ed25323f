package com.meltarix.portal.ui.search.database

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The search terms the mail search suggests.
 */
@Database(entities = [SearchSuggestionEntity::class], version = 1, exportSchema = false)
abstract class SearchSuggestionsDatabase : RoomDatabase() {
    /**
     * Implemented by Room. Changing the entity needs a higher version and a migration.
     */
    abstract fun searchSuggestionsDao(): SearchSuggestionsDao
}
