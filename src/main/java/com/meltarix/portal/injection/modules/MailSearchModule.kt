/*
 * Builds the Room database that stores search suggestions and hands out its DAO.
 */
package com.meltarix.portal.injection.modules

import android.content.Context
import androidx.room.Room
import com.meltarix.portal.ui.search.database.SearchSuggestionsDao
import com.meltarix.portal.ui.search.database.SearchSuggestionsDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
internal class MailSearchModule {

    /**
     * One database instance for the app, shared by every injection.
     */
    @Provides
    @Singleton
    internal fun provideSearchSuggestionsDatabase(context: Context): SearchSuggestionsDatabase = Room.databaseBuilder(
        context,
        SearchSuggestionsDatabase::class.java,
        "mail_search_suggestions.db",
    ).build()

    /**
     * Unscoped, but every DAO comes from the singleton database, so all of them share one database
     * instance.
     */
    @Provides
    internal fun provideSearchSuggestionsDao(database: SearchSuggestionsDatabase): SearchSuggestionsDao =
        database.searchSuggestionsDao()
}
