/*
 * Room access point to the search suggestion table, with no queries declared.
 */
package com.meltarix.portal.ui.search.database

import androidx.room.Dao

@Dao
interface SearchSuggestionsDao
