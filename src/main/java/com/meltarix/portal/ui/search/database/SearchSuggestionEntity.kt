package com.meltarix.portal.ui.search.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A search term the user searched for, with when.
 */
@Entity(tableName = "searchSuggestion")
data class SearchSuggestionEntity(
    @PrimaryKey val query: String,
    val lastUsed: Long,
)
