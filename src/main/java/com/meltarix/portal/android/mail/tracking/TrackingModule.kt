/*
 * Keeps one TrackingComponent for the whole app: init stores the plugin and builds a ReachTracker
 * from the reach URL and agof id, plus a Tracker with a new OkHttpClient and the batch URL. A
 * second init replaces both, while earlier holders keep the old trackers.
 */
package com.meltarix.portal.android.mail.tracking

import android.content.Context
import com.meltarix.portal.tracking.TrackingModulePlugin
import okhttp3.OkHttpClient

/**
 * Tracking module entry point. init must run before [getTrackingComponent].
 */
object TrackingModule {

    private lateinit var trackingModulePlugin: TrackingModulePlugin
    private lateinit var trackingComponent: TrackingComponent

    @JvmStatic
    fun init(
        context: Context,
        trackingModulePlugin: TrackingModulePlugin,
        brainBatchTrackingUrlLive: String,
        einsundeinsTrackingUrlTrop: String,
        agofId: String,
    ) {
        this.trackingModulePlugin = trackingModulePlugin
        trackingComponent = TrackingComponent(
            reachTracker = ReachTracker(einsundeinsTrackingUrlTrop, agofId),
            tracker = Tracker(OkHttpClient(), brainBatchTrackingUrlLive),
        )
    }

    /**
     * Reading this before init throws UninitializedPropertyAccessException, since
     * trackingComponent is lateinit.
     */
    @JvmStatic
    fun getTrackingComponent(): TrackingComponent = trackingComponent
}
