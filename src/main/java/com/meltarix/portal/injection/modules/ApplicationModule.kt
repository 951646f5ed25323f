/*
 * A Dagger module built around the running MailApplication, which it hands out both as itself and
 * as the Context that the other providers take. Bindings marked @Singleton are built once per
 * component; the unmarked ones run their provider again on each injection. The redirect-free HTTP
 * client is derived from the shared one. The mail database sends changes to its mail table through
 * the database adapter as a content URI, and the feature manager maps five feature keys to objects
 * that read the injected config blocks.
 */
package com.meltarix.portal.injection.modules

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.preference.PreferenceManager
import androidx.room.InvalidationTracker
import androidx.room.Room
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.DatabaseModuleAdapter
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.featuretoggle.AppMonFeature
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.featuretoggle.features.ConfigFlagFeature
import com.meltarix.portal.featuretoggle.features.TrafficControlFeature
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.manager.AnalyticsConfigBlock
import com.meltarix.portal.manager.AppMonConfigBlock
import com.meltarix.portal.manager.FeaturesConfigBlock
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient

/**
 * The app-wide objects: the application, its context, the HTTP client, the stored accounts, the
 * default SharedPreferences and the feature toggles.
 */
@Module
class ApplicationModule(private val mailApplication: MailApplication) {

    /**
     * Although unscoped, every call returns the one instance passed to the constructor.
     */
    @Provides
    fun provideMailApplication(): MailApplication = mailApplication

    /**
     * The application doubles as the Context, so the context-taking providers below get an
     * application-wide one, not an activity's.
     */
    @Provides
    fun provideContext(): Context = mailApplication

    /**
     * Shared by every plain OkHttpClient injection and used as the base of the named client, so
     * both draw on one connection pool and dispatcher.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient()

    /**
     * Hands redirects to the caller instead of following them.
     */
    @Provides
    @Singleton
    @Named("nonRedirect")
    fun provideNonRedirectOkHttpClient(okHttpClient: OkHttpClient): OkHttpClient =
        okHttpClient.newBuilder().followRedirects(false).followSslRedirects(false).build()

    /**
     * Although unscoped, Dispatchers.IO is one shared dispatcher, so every caller reaches the same
     * thread pool.
     */
    @Provides
    fun provideBackgroundDispatcher(): CoroutineDispatcher = Dispatchers.IO

    /**
     * One instance for the whole app: the account and authentication modules share it.
     */
    @Provides
    @Singleton
    fun providePreferences(context: Context): Preferences = Preferences(context)

    /**
     * Unscoped: each injection asks PreferenceManager again for the app's default preferences
     * instead of holding one here.
     */
    @Provides
    fun provideSharedPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * The mail database, upgraded through its migrations; every change to it is told to the app
     * through the database adapter.
     */
    @Provides
    @Singleton
    fun provideMailDatabase(context: Context, adapter: DatabaseModuleAdapter): MailDatabase =
        Room.databaseBuilder(context, MailDatabase::class.java, MAIL_DATABASE_NAME)
            .addMigrations(*MailDatabase.ALL_MIGRATIONS)
            .build()
            .also { database ->
                val mailUri = Uri.parse("content://${context.packageName}/mail")
                // Watches only the mail table; Room checks the name when the observer is added and
                // rejects a table it does not know.
                database.invalidationTracker.addObserver(object : InvalidationTracker.Observer("mail") {
                    override fun onInvalidated(tables: Set<String>) = adapter.notifyUri(mailUri)
                })
            }

    /**
     * Each ConfigFlagFeature gets a function rather than a Boolean, so its flag is read from the
     * config block whenever the feature invokes it, not once when the manager is built.
     */
    @Provides
    @Singleton
    fun provideFeatureManager(
        appMonConfigBlock: AppMonConfigBlock,
        featuresConfigBlock: FeaturesConfigBlock,
        advertisementConfigBlock: AdvertisementConfigBlock,
        analyticsConfigBlock: AnalyticsConfigBlock,
    ): FeatureManager =
        FeatureManager(
            mapOf(
                FeatureEnum.APP_MON to AppMonFeature(appMonConfigBlock),
                FeatureEnum.TRAFFIC_CONTROL to TrafficControlFeature(featuresConfigBlock),
                FeatureEnum.ONE_INBOX to ConfigFlagFeature { featuresConfigBlock.isOneInboxEnabled },
                FeatureEnum.CRITEO_INBOX_AD_PRE_BIDDING to ConfigFlagFeature(advertisementConfigBlock::isCriteoPreBidEnabled),
                FeatureEnum.MAIL_SYNC_ERROR_TRACKING to ConfigFlagFeature(analyticsConfigBlock::isMailSyncErrorTrackingEnabled),
            )
        )

    /**
     * The inbox ads downloaded for the accounts.
     */
    @Provides
    @Singleton
    fun provideInboxAdRoomDatabase(context: Context): InboxAdRoomDatabase =
        Room.databaseBuilder(context, InboxAdRoomDatabase::class.java, INBOX_AD_DATABASE_NAME).build()
}

/**
 * These are the file names Room opens in the app's database directory; a new name makes Room
 * create a fresh file and leaves the old data behind.
 */
private const val MAIL_DATABASE_NAME = "mail.db"
private const val INBOX_AD_DATABASE_NAME = "inboxad.db"
