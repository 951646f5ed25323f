/*
 * Supplies the Tracking2 graph as provider methods. The app context feeds a Room database, whose
 * DAO, together with a clock and a Scheduler, backs an EventStorage. That EventStorage is the
 * Storage a Collector writes events into. Each of the three enrichers returns one kind of
 * TrackingDataSource per call: device info, app and account data, or the visit id. Each input
 * comes in as a parameter, so the component decides the build order, and no method here caches
 * what it returns.
 */
package com.meltarix.portal.android.mail.tracking2.di

import android.content.Context
import android.os.Build
import androidx.room.Room
import com.meltarix.portal.android.mail.tracking2.Collector
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider
import com.meltarix.portal.android.mail.tracking2.internal.scheduler.Scheduler
import com.meltarix.portal.android.mail.tracking2.internal.sender.Sender
import com.meltarix.portal.android.mail.tracking2.internal.storage.EventStorage
import com.meltarix.portal.android.mail.tracking2.internal.storage.Storage
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDao
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDatabase
import com.meltarix.portal.android.mail.tracking2.internal.visit.VisitTracker
import com.meltarix.portal.android.mail.tracking2.model.AppEventData
import com.meltarix.portal.android.mail.tracking2.model.MobileDeviceInfo
import com.meltarix.portal.android.mail.tracking2.model.TrackingDataSource
import com.meltarix.portal.android.mail.tracking2.model.VisitInfoData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * What DaggerTracking2InjectionComponent builds the module from: the app's context and adapter,
 * the event store, the clock, the background dispatcher, the scheduler and the three enrichers.
 */
internal class Tracking2InjectionModule(private val context: Context, private val moduleAdapter: Tracking2ModuleAdapter) {

    fun getModuleAdapter(): Tracking2ModuleAdapter = moduleAdapter

    /**
     * Returns the application context rather than the one passed in, so the database built from it
     * does not hold on to a shorter-lived context.
     */
    fun provideAppContext(): Context = context.applicationContext

    fun provideTrackingDatabase(context: Context): TrackingDatabase =
        Room.databaseBuilder(context, TrackingDatabase::class.java, "tracking2.db").build()

    fun provideTrackingDao(trackingDatabase: TrackingDatabase): TrackingDao = trackingDatabase.trackingDao()

    fun provideTimeProvider() = TimeProvider()

    fun getBackgroundDispatcher(): CoroutineDispatcher = Dispatchers.IO

    /**
     * The scheduler reaches the stored events through the sender.
     */
    @Suppress("UNUSED_PARAMETER")
    fun provideScheduler(sender: Sender, eventStorage: EventStorage, timeProvider: TimeProvider) = Scheduler(sender, timeProvider)

    /**
     * The Scheduler is already built when this runs, and the lambda only hands it over. The module
     * adapter and the IO dispatcher come straight from this module rather than through the graph.
     */
    fun provideStorage(trackingDao: TrackingDao, timeProvider: TimeProvider, scheduler: Scheduler): Storage =
        EventStorage(trackingDao, getBackgroundDispatcher(), moduleAdapter, timeProvider) { scheduler }

    /**
     * The Build fields are read on each enrich call, and the account uid is ignored.
     */
    fun provideMobileDeviceInfoEnricher(): PayloadEnricher = enricher { MobileDeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE) }

    /**
     * Builds new AppEventData for each event. The timestamp is read from the clock at enrich time,
     * while the client info, hashed account id, pay-mailer flag and TC string are looked up on the
     * adapter for that account.
     */
    fun provideClientEventDataEnricher(timeProvider: TimeProvider): PayloadEnricher = enricher { accountUid ->
        with(moduleAdapter) {
            AppEventData(
                timeProvider.getCurrentTimeMillis(), getApplicationId(), getAppBrand(), getUaId(), getClientInfo(accountUid),
                getHashedAccountId(accountUid), isPayMailer(accountUid), getTcString(accountUid),
            )
        }
    }

    /**
     * The visit id is whatever the VisitTracker reports at enrich time; the account uid is not
     * used.
     */
    fun provideVisitInfoDataEnricher(visitTracker: VisitTracker): PayloadEnricher = enricher { VisitInfoData(visitTracker.getVisitId()) }

    /**
     * Wraps a suspend lambda as a PayloadEnricher, so the lambda runs anew on each enrich call.
     */
    private fun enricher(data: suspend (accountUid: String) -> TrackingDataSource) = object : PayloadEnricher {
        override suspend fun enrich(accountUid: String) = data(accountUid)
    }

    /**
     * Collector.track calls single() for VisitInfoData, AppEventData and MobileDeviceInfo. If the
     * enricher set holds none or two producers of one kind, track throws.
     */
    fun provideCollector(storage: Storage, enrichers: Set<PayloadEnricher>, moduleAdapter: Tracking2ModuleAdapter) =
        Collector(storage, enrichers, moduleAdapter)
}
