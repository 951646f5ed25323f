/*
 * Provides the FAQ DAO, backed by a Room database file, and adds the FAQ config block to the
 * multibound set of ConfigBlock<FAQConfigDocument>. The class implements FAQCocosModuleInterface,
 * so both providers are also declared through that interface.
 */
package com.meltarix.portal.injection.modules

import android.content.Context
import androidx.room.Room
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.faq.FAQConfigDocument
import com.meltarix.portal.helpandfeedback.dao.FAQDao
import com.meltarix.portal.helpandfeedback.db.FAQDatabase
import com.meltarix.portal.manager.FAQConfigBlock
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet
import javax.inject.Singleton

@Module
internal class FAQCocosModule : FAQCocosModuleInterface {

    @Provides
    @Singleton
    override fun provideFAQDao(context: Context): FAQDao {
        // Scoped, so the app builds the Room database once. The application context is used so no
        // Activity is retained.
        return Room.databaseBuilder(
            context.applicationContext,
            FAQDatabase::class.java,
            FAQ_DB,
        ).build().faqDao()
    }

    @Provides
    @IntoSet
    override fun provideFAQConfigBlock(faqConfigBlock: FAQConfigBlock): ConfigBlock<FAQConfigDocument> = faqConfigBlock

    companion object {
        /**
         * Room uses this as the database file name, so renaming it opens a new, empty file and
         * leaves the existing stored FAQ data unread.
         */
        private const val FAQ_DB = "faq.db"
    }
}
