/*
 * Holds the app-wide track-and-trace component. init builds it from the application context. The
 * component opens the module's Room store at once, and on first use wires the repository from that
 * store's DAOs, the app's mail database and a single-thread executor.
 */
package com.meltarix.portal.android.mail.trackandtrace

import android.content.Context
import androidx.room.Room
import com.meltarix.portal.android.mail.trackandtrace.database.TrackAndTraceDatabase
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.injection.ComponentProvider
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers

/**
 * Track-and-trace module entry point. init must run before [trackAndTraceComponent] is read.
 */
object TrackAndTraceModule {

    /**
     * Reading this before init throws UninitializedPropertyAccessException. A second init replaces
     * it with a new component and a new database.
     */
    lateinit var trackAndTraceComponent: TrackAndTraceComponent
        private set

    @JvmStatic
    fun init(context: Context, trackAndTraceModuleAdapter: TrackAndTraceModuleAdapter) {
        // The application context is passed so the component cannot hold an activity alive.
        trackAndTraceComponent = TrackAndTraceComponent(context.applicationContext, trackAndTraceModuleAdapter)
    }
}

/**
 * What the track-and-trace module hands out: the orders' repository on its own store.
 */
class TrackAndTraceComponent internal constructor(context: Context, val trackAndTraceModuleAdapter: TrackAndTraceModuleAdapter) {

    /**
     * Built eagerly together with the component, on the file trackandtrace.db.
     */
    val trackAndTraceDatabase = Room.databaseBuilder(context, TrackAndTraceDatabase::class.java, "trackandtrace.db").build()

    /**
     * Lazy, so the mail database is fetched from ComponentProvider only when the repo is first
     * read. Lazy's default mode synchronizes that first read, which gives one repo per component.
     */
    internal val trackAndTraceRepo: TrackAndTraceRepo by lazy {
        val mailDatabase = ComponentProvider.getApplicationComponent().getMailDatabase()
        with(trackAndTraceDatabase) {
            TrackAndTraceRepo(
                this, trackAndTraceModuleAdapter, ShippableConverter(trackingDao()), genericOrderDao(), genericOrderMetaDao(),
                shipmentDao(), trackingDao(), mailDatabase, genericOrderShipmentCrossRefDao(), folderMetaDao(),
                Executors.newSingleThreadExecutor(), context, TrustedDialogRepo(mailDatabase), Dispatchers.IO,
            )
        }
    }
}
